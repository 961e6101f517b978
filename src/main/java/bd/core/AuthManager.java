package bd.core;

import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;

/**
 * User accounts + login state + auto-login sessions.
 *
 * <ul>
 *   <li>Accounts are stored in the plugin data, passwords as a PBKDF2 hash with
 *       a per-user random salt (never plaintext).</li>
 *   <li>If a player leaves while their account is logged in, it stays valid for
 *       the configured number of minutes ({@code auth.session-minutes}). While
 *       the session is alive, rejoining from the <b>same IP</b> logs them back
 *       in automatically.</li>
 * </ul>
 */
public class AuthManager {

    /** Login state tied to a disconnected account. */
    private record Session(String ip, long expiresAt) {}

    private final CorePlugin plugin;
    private final Set<UUID> authed = new HashSet<>();
    private final Map<UUID, Integer> fails = new HashMap<>();
    /** UUID -> active login session (set on quit; consumed on next join). */
    private final Map<UUID, Session> sessions = new HashMap<>();
    private final SecureRandom rnd = new SecureRandom();

    public AuthManager(CorePlugin plugin) {
        this.plugin = plugin;
    }

    private String path(UUID u) {
        return "users." + u;
    }

    /** True if the player is logged in for this session. */
    public boolean isLoggedIn(Player p) {
        return authed.contains(p.getUniqueId());
    }

    /** True if an account exists for this UUID. */
    public boolean isRegistered(UUID u) {
        return plugin.data().contains(path(u));
    }

    public void setPassword(UUID u, String password) throws Exception {
        plugin.data().set(path(u), makeEntry(password));
        plugin.save();
    }

    /** Unregisters (deletes) an account, any pending session and its login state. */
    public boolean remove(UUID u) {
        if (!isRegistered(u)) return false;
        plugin.data().set(path(u), null);
        sessions.remove(u);
        authed.remove(u);
        plugin.save();
        return true;
    }

    public boolean verify(UUID u, String password) {
        try {
            // Entries have the form "salt:hash", both Base64. A missing account reads as "", which
            // splits into one part and fails here.
            String[] parts = plugin.data().getString(path(u), "").split(":");
            if (parts.length != 2) return false;
            byte[] salt = Base64.getDecoder().decode(parts[0]);
            // The Base64 text of the hashes is compared, so hash() and makeEntry() must keep the
            // same encoding for stored entries to keep matching.
            return MessageDigest.isEqual(hash(password, salt).getBytes(), parts[1].getBytes());
        } catch (Exception e) {
            return false;
        }
    }

    public void markLoggedIn(Player p) {
        authed.add(p.getUniqueId());
        // A successful login clears the failed-attempt count.
        fails.remove(p.getUniqueId());
    }

    /** Increments failed-attempt count and returns the new total. */
    public int addFail(UUID u) {
        // The first failure stores 1; each later one adds 1.
        return fails.merge(u, 1, Integer::sum);
    }

    /**
     * If the player has a live session and their IP still matches, log them in
     * automatically (no password needed). Returns true if auto-login happened.
     * Always consumes the stored session.
     */
    public boolean tryAutoLogin(Player p) {
        UUID u = p.getUniqueId();
        // Removed before any check, so a session is used at most once, even when auto-login is
        // refused.
        Session s = sessions.remove(u);
        int minutes = plugin.getConfig().getInt("auth.session-minutes", 10);
        // Setting the minutes to 0 or below also ignores sessions stored while it was positive.
        if (s == null || minutes <= 0) return false;
        if (System.currentTimeMillis() > s.expiresAt()) return false; // expired
        if (!s.ip().equals(ipOf(p))) return false;                    // IP changed -> need password
        // Guards against an account deleted while the session was pending.
        if (!isRegistered(u)) return false;                           // no account anymore
        authed.add(u);
        return true;
    }

    /** Call when a player disconnects. Keeps logged-in accounts valid for a while. */
    public void handleQuit(Player p) {
        UUID u = p.getUniqueId();
        // Only players who were logged in get a session; remove() returns false otherwise.
        if (authed.remove(u)) {
            int minutes = plugin.getConfig().getInt("auth.session-minutes", 10);
            if (minutes > 0) {
                // The long literal keeps large minute values from overflowing int. For example, 10
                // minutes gives now + 600,000 ms.
                sessions.put(u, new Session(ipOf(p),
                        System.currentTimeMillis() + minutes * 60_000L));
            }
        }
        fails.remove(u); // failed attempts are reset on disconnect
    }

    /** Prompt telling an unauthenticated player to log in or register. */
    public void prompt(Player p) {
        if (isRegistered(p.getUniqueId()))
            plugin.msg(p, "Please log in: /login <password>", NamedTextColor.YELLOW);
        else
            plugin.msg(p, "Please register: /register <password> <password>", NamedTextColor.YELLOW);
    }

    private String ipOf(Player p) {
        InetSocketAddress a = p.getAddress();
        // Without a resolved address, the empty string is recorded and compared.
        return (a != null && a.getAddress() != null) ? a.getAddress().getHostAddress() : "";
    }

    private String hash(String password, byte[] salt) throws Exception {
        // 120,000 iterations give a 256-bit (32-byte) key, which is 44 Base64 chars.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 120_000, 256);
        byte[] dk = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        return Base64.getEncoder().encodeToString(dk);
    }

    private String makeEntry(String password) throws Exception {
        // A 16-byte salt is 24 Base64 chars. Base64 never contains ':', so verify() always splits
        // a stored entry into exactly two parts.
        byte[] salt = new byte[16];
        rnd.nextBytes(salt);
        return Base64.getEncoder().encodeToString(salt) + ":" + hash(password, salt);
    }
}
