// Stand-in for the Paper server's world (stubs/), not the real one: flat, solid up to y=63.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public class StandinWorld implements World {
    private final Map<List<Integer>, Material> blocks = new HashMap<>();

    public String getName() { return "world"; }

    public Block getBlockAt(int x, int y, int z) { return new StandinBlock(this, x, y, z); }

    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    public Block getHighestBlockAt(int x, int z) {
        // Any block that is not air counts as highest here, so a flower or torch is returned,
        // while the real default heightmap passes over such blocks.
        int y = 319;
        while (y > -64 && type(x, y, z) == Material.AIR) y--;
        return getBlockAt(x, y, z);
    }

    public Material type(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y <= 63 ? Material.STONE : Material.AIR);
    }

    public void set(int x, int y, int z, Material type) { blocks.put(List.of(x, y, z), type); }
}
