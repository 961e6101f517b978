package bd.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class SocialTest extends PluginTest {

    @Test
    void privateMessagesAndReplies() {
        StandinPlayer a = loggedIn("Alice"), b = loggedIn("Bob");
        // Bob has received nothing yet, so /reply has no target; this check must come before any
        // /msg reaches him.
        assertEquals("Nobody to reply to.", say(b, "/reply hi"));
        assertEquals("Player not found.", say(a, "/msg Carol hi"));
        // The lowercase name still finds Bob. The sender's echo puts "You" in place of the
        // sender's name.
        assertEquals("[You -> Bob] hello there", say(a, "/msg bob hello there"));
        // The recipient gets the mirrored form of the same text as his newest message.
        assertEquals("[Alice -> You] hello there", plain(b.messages.get(b.messages.size() - 1)));
        // Receiving Alice's message made Alice Bob's reply target.
        assertEquals("[You -> Alice] back at you", say(b, "/reply back at you"));
        assertEquals("[Bob -> You] back at you", plain(a.messages.get(a.messages.size() - 1)));
        // Carol is now online but not logged in, which gives a different error from the
        // unknown-name case above.
        host.join("Carol", "127.0.0.1");
        assertEquals("That player has not logged in yet.", say(a, "/msg Carol hi"));
    }

    @Test
    void ignoredPlayersCannotMessageRequestOrChatToYou() {
        StandinPlayer a = loggedIn("Alice"), b = loggedIn("Bob"), c = loggedIn("Carol");
        assertEquals("You are not ignoring anyone.", say(b, "/ignore list"));
        assertEquals("You can't ignore yourself.", say(b, "/ignore Bob"));
        // Lowercase input is accepted, and the reply spells the name as the player has it.
        assertEquals("You are now ignoring Alice. Use /ignore Alice again to undo.", say(b, "/ignore alice"));
        assertEquals("Ignoring: Alice", say(b, "/ignore list"));
        assertEquals("That player is not accepting messages from you.", say(a, "/msg Bob hi"));
        assertEquals("That player is not accepting requests from you.", say(a, "/tpa Bob"));
        // Ordinary chat from an ignored sender is hidden from Bob only, while Carol still receives
        // it.
        say(a, "anyone there?");
        assertFalse(all(b).contains("anyone there?"));
        assertTrue(all(c).endsWith("<Alice> anyone there?"));
        // A second /ignore of the same name undoes the first.
        assertEquals("You are no longer ignoring Alice.", say(b, "/ignore Alice"));
        say(a, "now?");
        assertTrue(all(b).endsWith("<Alice> now?"));

        // An op target is refused while ignore.protect-ops is on, as it is in this setup.
        c.op = true;
        assertEquals("You can't ignore staff.", say(b, "/ignore Carol"));
        // The setting is changed and then reloadSettings is called, so the retry runs under the
        // new value.
        plugin.getConfig().set("ignore.protect-ops", false);
        plugin.ignores().reloadSettings();
        assertTrue(say(b, "/ignore Carol").startsWith("You are now ignoring Carol."));
    }
}
