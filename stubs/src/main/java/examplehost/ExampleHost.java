// Example host: plays the game's part for the mod, as NeoForge, Minecraft and the first player's client
// would, so that every job runs from a typed line. It is a stand-in, not part of the mod.
package examplehost;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.selrera.epscaling.SelreraEpScaling;
import com.selrera.epscaling.tensura.TensuraEpBridge;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.Existence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ExampleHost {
    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final String operator;

    public ExampleHost(Path worldFolder, Dist dist, List<String> players) {
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        IEventBus modBus = BusBuilder.builder().build();
        new SelreraEpScaling(modBus);

        FMLEnvironment.dist = dist;
        PayloadRegistrar serverSide = new PayloadRegistrar();
        modBus.post(new RegisterPayloadHandlersEvent(serverSide));
        PayloadRegistrar clientSide = serverSide;
        if (!dist.isClient()) {
            // On a dedicated server the client is another program; the one played here registers as it would.
            FMLEnvironment.dist = Dist.CLIENT;
            clientSide = new PayloadRegistrar();
            modBus.post(new RegisterPayloadHandlersEvent(clientSide));
            FMLEnvironment.dist = dist;
        }

        server = new MinecraftServer(worldFolder);
        new Minecraft(640, 360);
        operator = players.isEmpty() ? "" : players.get(0).split("=", 2)[0];
        PacketDistributor.connect(serverSide, clientSide, () -> server.getPlayerList().getPlayerByName(operator));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        players.forEach(this::join);
    }

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.out.println("Usage: <world folder> [--dedicated] NAME[=EP]...");
            System.exit(1);
        }
        List<String> players = new ArrayList<>(List.of(args).subList(1, args.length));
        ExampleHost host = new ExampleHost(Path.of(args[0]), players.remove("--dedicated") ? Dist.DEDICATED_SERVER : Dist.CLIENT, players);
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            System.out.println("> " + line);
            host.handle(line);
        }
        host.stop();
    }

    public MinecraftServer server() {
        return server;
    }

    public void handle(String line) {
        String[] words = line.stripLeading().split("\\s+", 2);
        String partial = words.length > 1 ? words[1] : "";
        String rest = partial.trim();
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "as" -> run(player(rest.split("\\s+", 2)[0]).createCommandSourceStack(), rest.split("\\s+", 2)[1]);
                case "console" -> run(server.createCommandSourceStack(), rest);
                case "suggest" -> System.out.println("[suggest] " + String.join(", ",
                        dispatcher.getCompletionSuggestions(partial.replaceFirst("^/", ""), player(operator).createCommandSourceStack())));
                case "tick" -> {
                    for (int tick = Integer.parseInt(rest); tick > 0; tick--) {
                        // Only the Post event is posted here, while a NeoForge server also posts
                        // ServerTickEvent.Pre before each tick.
                        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
                    }
                }
                case "join" -> join(rest);
                case "leave" -> leave(player(rest));
                case "respawn" -> {
                    ServerPlayer dead = player(rest);
                    ServerPlayer respawned = spawn(dead.getGameProfile().getName());
                    server.getPlayerList().getPlayers().set(server.getPlayerList().getPlayers().indexOf(dead), respawned);
                    NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned));
                }
                case "dimension" -> NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player(rest)));
                case "screen" -> printScreen();
                case "click" -> widget(Button.class, button -> button.getMessage().getString().equals(rest)).onPress();
                case "type" -> {
                    EditBox box = widget(EditBox.class, field -> (rest + " ").startsWith(field.getMessage().getString() + " "));
                    box.setValue(rest.substring(box.getMessage().getString().length()).trim());
                }
                case "scroll" -> screen().mouseScrolled(0, 0, 0, Double.parseDouble(rest));
                case "ep" -> ep(rest.split("\\s+"));
                default -> {
                    if (!line.startsWith("/")) {
                        throw new IllegalArgumentException("Unknown line: " + line);
                    }
                    run(player(operator).createCommandSourceStack(), line);
                }
            }
        } catch (RuntimeException | CommandSyntaxException exception) {
            System.out.println("[host] " + exception.getMessage());
        }
    }

    public void stop() {
        new ArrayList<>(server.getPlayerList().getPlayers()).forEach(this::leave);
        server.saveEverything();
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private void run(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.replaceFirst("^/", ""), source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        } catch (RuntimeException exception) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    private void join(String spec) {
        String[] nameAndEp = spec.split("=", 2);
        ServerPlayer player = spawn(nameAndEp[0]);
        double maxEp = nameAndEp.length > 1 ? Double.parseDouble(nameAndEp[1]) : Double.NaN;
        TensuraStorages.setExistence(player, Double.isNaN(maxEp) ? null : new Existence(maxEp / 2.0, maxEp / 2.0));
        server.getPlayerList().getPlayers().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
    }

    private ServerPlayer spawn(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        return new ServerPlayer(server, profile, name.equals(operator) ? 4 : 0);
    }

    private void ep(String[] words) {
        if (words[0].equals("hook")) {
            System.out.println("[host] " + TensuraEpBridge.findEpAwardHook());
        } else if (words[1].equals("set")) {
            TensuraEpBridge.setPlayerEp(player(words[0]), Long.parseLong(words[2]));
            System.out.println("[host] EP of " + words[0] + " set to " + words[2]);
        } else {
            System.out.println("[host] EP of " + words[0] + " is now " + TensuraEpBridge.addPlayerEp(player(words[0]), Long.parseLong(words[2])));
        }
    }

    private Screen screen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            throw new IllegalStateException("No screen is open");
        }
        return screen;
    }

    private <T extends AbstractWidget> T widget(Class<T> type, Predicate<T> match) {
        return screen().children().stream()
                .filter(type::isInstance).map(type::cast)
                .filter(widget -> widget.visible && widget.active).filter(match)
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No such widget is shown; try scroll"));
    }

    private void printScreen() {
        GuiGraphics graphics = new GuiGraphics();
        screen().render(graphics, 0, 0, 0.0F);
        Map<Integer, List<GuiGraphics.Text>> rows = new TreeMap<>();
        graphics.drawn().forEach(text -> rows.computeIfAbsent(text.y(), y -> new ArrayList<>()).add(text));
        rows.values().forEach(row -> System.out.println("[screen] " + row.stream()
                .sorted(Comparator.comparingInt(GuiGraphics.Text::x)).map(GuiGraphics.Text::text).collect(Collectors.joining("  "))));
    }
}
