package stubs;

import java.io.File;
import java.util.List;
import java.util.UUID;
import me.dalriria.tradeManager.storage.Functions;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;

/**
 * The example: does the server's part with the stand-in server in the folder given (default
 * target/server). Edit plugins/TradeManager/settings.yml there and run it again.
 */
public class ExampleServer {

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "target/server"));
        server.loadPlugin();
        World world = new World("world");
        Player player = new Player(new UUID(0, 1), world);

        trade(server, player, new Villager(world, Villager.Profession.FARMER, 1), Material.WHEAT, Material.EMERALD);
        trade(server, player, new WanderingTrader(world), Material.EMERALD, Material.PAPER);
    }

    private static void trade(Server server, Player player, AbstractVillager merchant, Material cost, Material result) throws Exception {
        MerchantRecipe recipe = new MerchantRecipe(new ItemStack(result, 1), 0, 12, true);
        recipe.addIngredient(new ItemStack(cost, 20));
        recipe.addIngredient(new ItemStack(Material.AIR, 1));
        System.out.println(merchant.getClass().getSimpleName() + " acquires a trade, cancelled: " + server.acquireTrade(merchant, recipe));

        List<MerchantRecipe> recipes = merchant.getRecipes();
        for (int i = 0; i < recipes.size(); i++) {
            List<ItemStack> costs = recipes.get(i).getIngredients();
            String tradeString = Functions.getTradeString(costs.get(0), costs.size() > 1 ? costs.get(1) : null, recipes.get(i).getResult());
            System.out.println("  recipe " + i + ", max uses " + recipes.get(i).getMaxUses() + ": " + tradeString);
        }
        for (int i = 0; i < recipes.size(); i++) {
            System.out.println("  click on recipe " + i + ", cancelled: " + server.clickTrade(player, merchant, i));
        }
    }
}
