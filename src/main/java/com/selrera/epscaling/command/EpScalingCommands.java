/*
 * Builds the /epscaling command tree and handlers that read or change the stored ScalingRule and
 * report results as chat lines. Each setter checks its argument first, then calls
 * updateRuleAndRefresh, which saves the changed rule and then refreshes online players. Debug
 * subcommands read Tensura values through the bridge classes. An absent or non-finite value prints
 * as "unknown". Handlers return 0 on failure, and on success either 1 or a player count.
 */
package com.selrera.epscaling.command;

import com.selrera.epscaling.math.ActiveMedianEpProvider;
import com.selrera.epscaling.math.EpScalingFormula;
import com.selrera.epscaling.math.ReferenceEpResolver;
import com.selrera.epscaling.math.ReferenceMode;
import com.selrera.epscaling.math.ScalingRule;
import com.selrera.epscaling.math.ScheduledReferenceCalculator;
import com.selrera.epscaling.network.SelreraNetworking;
import com.selrera.epscaling.scaling.EpScalingApplier;
import com.selrera.epscaling.storage.ScalingRuleStorage;
import com.selrera.epscaling.tensura.TensuraEpBridge;
import com.selrera.epscaling.tensura.TensuraGainMultiplierBridge;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.OptionalDouble;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class EpScalingCommands {
	private EpScalingCommands() {
	}

	public static void register(RegisterCommandsEvent event) {
		CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
		// The root needs level 2 and a child's requires check is added on top of it. So the bare
		// command, status and the self-targeted debug forms need level 2, while the level-4 checks
		// guard the rest.
		dispatcher.register(Commands.literal("epscaling")
				.requires(source -> source.hasPermission(2))
				.executes(EpScalingCommands::help)
				.then(Commands.literal("math")
						.requires(source -> source.hasPermission(4))
						.executes(EpScalingCommands::math))
				.then(Commands.literal("status").executes(EpScalingCommands::status))
				.then(Commands.literal("enable")
						.requires(source -> source.hasPermission(4))
						.executes(EpScalingCommands::enable))
				.then(Commands.literal("disable")
						.requires(source -> source.hasPermission(4))
						.executes(EpScalingCommands::disable))
				.then(Commands.literal("refresh")
						.requires(source -> source.hasPermission(4))
						.executes(EpScalingCommands::refresh))
				.then(Commands.literal("set")
						.requires(source -> source.hasPermission(4))
						.then(Commands.literal("harshness")
								.then(Commands.argument("value", DoubleArgumentType.doubleArg())
										.executes(EpScalingCommands::setHarshness)))
						.then(Commands.literal("exponent")
								.then(Commands.argument("value", DoubleArgumentType.doubleArg())
										.executes(EpScalingCommands::setExponent)))
						.then(Commands.literal("grace")
								.then(Commands.argument("value", DoubleArgumentType.doubleArg())
										.executes(EpScalingCommands::setGrace)))
						.then(Commands.literal("mode")
								.then(Commands.argument("mode", StringArgumentType.word())
										.suggests((context, builder) -> {
											// Every enum constant is suggested by its exact name;
											// setMode upper-cases the typed word, so lowercase
											// input also matches.
											for (ReferenceMode mode : ReferenceMode.values()) {
												builder.suggest(mode.name());
											}

											return builder.buildFuture();
										})
										.executes(EpScalingCommands::setMode)))
						.then(Commands.literal("scheduledStartEp")
								.then(Commands.argument("value", DoubleArgumentType.doubleArg())
										.executes(EpScalingCommands::setScheduledStartEp)))
						.then(Commands.literal("scheduledGrowthPerDay")
								.then(Commands.argument("value", DoubleArgumentType.doubleArg())
										.executes(EpScalingCommands::setScheduledGrowthPerDay))))
				.then(Commands.literal("debug")
						.then(Commands.literal("ep")
								.executes(EpScalingCommands::debugSelfEp)
								.then(Commands.argument("player", EntityArgument.player())
										.requires(source -> source.hasPermission(4))
										.executes(EpScalingCommands::debugTargetEp)))
						.then(Commands.literal("existence")
								.executes(EpScalingCommands::debugSelfExistence)
								.then(Commands.argument("player", EntityArgument.player())
										.requires(source -> source.hasPermission(4))
										.executes(EpScalingCommands::debugTargetExistence)))
						.then(Commands.literal("scale")
								.executes(EpScalingCommands::debugSelfScale)
								.then(Commands.argument("player", EntityArgument.player())
										.requires(source -> source.hasPermission(4))
										.executes(EpScalingCommands::debugTargetScale)))));
	}

	/**
	 * Computes the scheduled and median references separately, then lets the rule's mode pick the
	 * used one, so all three can be shown together.
	 */
	private static int status(CommandContext<CommandSourceStack> context) {
		CommandSourceStack source = context.getSource();
		MinecraftServer server = source.getServer();
		ScalingRule rule = ScalingRuleStorage.get(server).rule();
		// The scheduled value is taken at the current wall-clock time in milliseconds, so it can
		// change between two status calls.
		OptionalDouble scheduled = ScheduledReferenceCalculator.calculate(rule, System.currentTimeMillis());
		OptionalDouble median = ActiveMedianEpProvider.calculateOnlineMedian(server);
		OptionalDouble usedReference = ReferenceEpResolver.resolve(rule.referenceMode(), median, scheduled);

		// Passing false keeps these lines to the caller only; state-changing handlers pass true,
		// so operators also see the change.
		source.sendSuccess(() -> Component.literal("Selrera EP Scaling " + modVersion("selrera_ep_scaling")).withStyle(ChatFormatting.GOLD), false);

		sendLine(source, "Tensura loaded", Boolean.toString(ModList.get().isLoaded("tensura")));
		sendLine(source, "Reference mode", rule.referenceMode().name());
		sendLine(source, "Harshness", format(rule.harshness()));
		sendLine(source, "Exponent", format(rule.exponent()));
		sendLine(source, "Grace zone", format(rule.graceZone()));
		sendLine(source, "Scheduled reference EP", format(scheduled));
		sendLine(source, "Active median max EP", format(median));
		sendLine(source, "Used reference EP", format(usedReference));
		sendLine(source, "Refresh interval ticks", Integer.toString(rule.refreshIntervalTicks()));
		sendLine(source, "MP/AP multiplier integration", TensuraGainMultiplierBridge.supportsGainMultipliers() ? "discovered" : "not discovered");
		sendLine(source, "EP scaling enabled", Boolean.toString(rule.enabled()));
		sendLine(source, "Configuration GUI", "Use /epscaling math to open the configuration GUI.");
		return 1;
	}

	private static int help(CommandContext<CommandSourceStack> context) {
		CommandSourceStack source = context.getSource();
		source.sendSuccess(() -> Component.literal("Selrera EP Scaling commands").withStyle(ChatFormatting.GOLD), false);
		sendLine(source, "/epscaling math", "open the configuration GUI");
		sendLine(source, "/epscaling status", "show current scaling status");
		sendLine(source, "/epscaling enable", "enable live scaling");
		sendLine(source, "/epscaling disable", "disable live scaling and clear modifiers");
		sendLine(source, "/epscaling refresh", "refresh online players now");
		return 1;
	}

	/**
	 * getPlayer is null when the source is not a player, such as the server console. The screen
	 * itself opens on the client once the networking layer sends its payload.
	 */
	private static int math(CommandContext<CommandSourceStack> context) {
		CommandSourceStack source = context.getSource();
		ServerPlayer player = source.getPlayer();
		if (player == null) {
			source.sendFailure(Component.literal("This command must be run by a player."));
			return 0;
		}

		SelreraNetworking.openMathScreen(player);
		source.sendSuccess(() -> Component.literal("Opening Selrera EP Scaling math settings.").withStyle(ChatFormatting.GREEN), false);
		return 1;
	}

	private static int enable(CommandContext<CommandSourceStack> context) {
		return updateRuleAndRefresh(context, rule -> rule.withEnabled(true), "EP scaling enabled");
	}

	/**
	 * Unlike the setters, this saves the disabled rule and then clears modifiers instead of
	 * refreshing. The command result is the count clearAllOnlinePlayers reports.
	 */
	private static int disable(CommandContext<CommandSourceStack> context) {
		CommandSourceStack source = context.getSource();
		MinecraftServer server = source.getServer();
		ScalingRuleStorage storage = ScalingRuleStorage.get(server);
		storage.setRule(storage.rule().withEnabled(false));
		int cleared = EpScalingApplier.clearAllOnlinePlayers(server);
		source.sendSuccess(() -> Component.literal("EP scaling disabled. Cleared Selrera modifiers from " + cleared + " player(s).").withStyle(ChatFormatting.GREEN), true);
		return cleared;
	}

	/**
	 * Leaves the stored rule unchanged; it only re-applies scaling to the online players.
	 */
	private static int refresh(CommandContext<CommandSourceStack> context) {
		CommandSourceStack source = context.getSource();
		int refreshed = EpScalingApplier.refreshAllOnlinePlayers(source.getServer());
		source.sendSuccess(() -> Component.literal("Refreshed EP scaling for " + refreshed + " player(s).").withStyle(ChatFormatting.GREEN), true);
		return refreshed;
	}

	private static int setHarshness(CommandContext<CommandSourceStack> context) {
		double value = DoubleArgumentType.getDouble(context, "value");
		// Zero is accepted here, and also for grace and daily growth; exponent and scheduled start
		// EP must be strictly positive. A rejected value leaves storage untouched and refreshes
		// nobody.
		if (value < 0.0D) {
			return fail(context.getSource(), "Harshness must be >= 0.");
		}

		return updateRuleAndRefresh(context, rule -> rule.withHarshness(value), "Harshness set to " + format(value));
	}

	private static int setExponent(CommandContext<CommandSourceStack> context) {
		double value = DoubleArgumentType.getDouble(context, "value");
		if (value <= 0.0D) {
			return fail(context.getSource(), "Exponent must be > 0.");
		}

		return updateRuleAndRefresh(context, rule -> rule.withExponent(value), "Exponent set to " + format(value));
	}

	private static int setGrace(CommandContext<CommandSourceStack> context) {
		double value = DoubleArgumentType.getDouble(context, "value");
		if (value < 0.0D) {
			return fail(context.getSource(), "Grace must be >= 0.");
		}

		return updateRuleAndRefresh(context, rule -> rule.withGraceZone(value), "Grace zone set to " + format(value));
	}

	private static int setMode(CommandContext<CommandSourceStack> context) {
		// Locale.ROOT keeps the upper-casing free of locale-specific rules, so "median_only"
		// always becomes MEDIAN_ONLY.
		String name = StringArgumentType.getString(context, "mode").toUpperCase(Locale.ROOT);
		// Assigned once inside the try, so the lambda passed below can capture it.
		final ReferenceMode mode;
		try {
			mode = ReferenceMode.valueOf(name);
		} catch (IllegalArgumentException exception) {
			// This list is a fixed string, separate from the enum, so it must be edited by hand
			// when ReferenceMode constants change.
			return fail(context.getSource(), "Mode must be one of: MEDIAN_ONLY, SCHEDULED_ONLY, "
					+ "STRICTER_OF_MEDIAN_AND_SCHEDULED, SOFTER_OF_MEDIAN_AND_SCHEDULED.");
		}

		return updateRuleAndRefresh(context, rule -> rule.withReferenceMode(mode), "Reference mode set to " + mode.name());
	}

	private static int setScheduledStartEp(CommandContext<CommandSourceStack> context) {
		double value = DoubleArgumentType.getDouble(context, "value");
		if (value <= 0.0D) {
			return fail(context.getSource(), "Scheduled start EP must be > 0.");
		}

		return updateRuleAndRefresh(context, rule -> rule.withScheduledStartEp(value), "Scheduled start EP set to " + format(value));
	}

	private static int setScheduledGrowthPerDay(CommandContext<CommandSourceStack> context) {
		double value = DoubleArgumentType.getDouble(context, "value");
		if (value < 0.0D) {
			return fail(context.getSource(), "Scheduled growth per day must be >= 0.");
		}

		return updateRuleAndRefresh(context, rule -> rule.withScheduledGrowthPerDay(value), "Scheduled growth per day set to " + format(value));
	}

	/**
	 * getPlayerOrException throws CommandSyntaxException when the source is not a player, and
	 * Brigadier reports it as the command's error.
	 */
	private static int debugSelfEp(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		return sendEp(context.getSource(), context.getSource().getPlayerOrException());
	}

	private static int debugTargetEp(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		return sendEp(context.getSource(), EntityArgument.getPlayer(context, "player"));
	}

	private static int debugSelfExistence(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		return sendExistence(context.getSource(), context.getSource().getPlayerOrException());
	}

	private static int debugTargetExistence(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		return sendExistence(context.getSource(), EntityArgument.getPlayer(context, "player"));
	}

	private static int debugSelfScale(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		return sendScale(context.getSource(), context.getSource().getPlayerOrException());
	}

	private static int debugTargetScale(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		return sendScale(context.getSource(), EntityArgument.getPlayer(context, "player"));
	}

	/**
	 * Fails only when both values are missing. If just one is present, the other prints as
	 * "unknown".
	 */
	private static int sendEp(CommandSourceStack source, ServerPlayer player) {
		OptionalDouble ep = TensuraEpBridge.getPlayerEp(player);
		OptionalDouble maxEp = TensuraEpBridge.getPlayerMaxEp(player);
		if (ep.isEmpty() && maxEp.isEmpty()) {
			source.sendFailure(Component.literal("Tensura EP data is unavailable for " + player.getGameProfile().getName()));
			return 0;
		}

		source.sendSuccess(() -> Component.literal(player.getGameProfile().getName() + " Tensura EP").withStyle(ChatFormatting.AQUA), false);
		sendLine(source, "Current stored EP", format(ep));
		sendLine(source, "Max EP", format(maxEp));
		return 1;
	}

	/**
	 * Only current EP is required. Each of the other values is read on its own and may
	 * individually print "unknown".
	 */
	private static int sendExistence(CommandSourceStack source, ServerPlayer player) {
		OptionalDouble ep = TensuraEpBridge.getPlayerEp(player);
		if (ep.isEmpty()) {
			source.sendFailure(Component.literal("Tensura existence data is unavailable for " + player.getGameProfile().getName()));
			return 0;
		}

		source.sendSuccess(() -> Component.literal("Tensura existence for " + player.getGameProfile().getName()).withStyle(ChatFormatting.AQUA), false);
		sendLine(source, "EP", format(ep));
		sendLine(source, "MP / magicule", format(TensuraEpBridge.getPlayerMagicule(player)));
		sendLine(source, "AP / aura", format(TensuraEpBridge.getPlayerAura(player)));
		sendLine(source, "Max EP", format(TensuraEpBridge.getPlayerMaxEp(player)));
		sendLine(source, "Max MP / magicule", format(TensuraEpBridge.getPlayerMaxMagicule(player)));
		sendLine(source, "Max AP / aura", format(TensuraEpBridge.getPlayerMaxAura(player)));
		sendLine(source, "MP gain multiplier", format(TensuraGainMultiplierBridge.getMpGainMultiplier(player)));
		sendLine(source, "AP gain multiplier", format(TensuraGainMultiplierBridge.getApGainMultiplier(player)));
		return 1;
	}

	/**
	 * The player's max EP, not current stored EP, is what feeds the formula. The calculated scale
	 * and the scale the applier reports as applied are printed together, so any gap between them
	 * shows.
	 */
	private static int sendScale(CommandSourceStack source, ServerPlayer player) {
		MinecraftServer server = source.getServer();
		ScalingRule rule = ScalingRuleStorage.get(server).rule();
		OptionalDouble playerEp = TensuraEpBridge.getPlayerMaxEp(player);
		// The current time is passed in, so a scheduled reference reflects the moment the command
		// runs.
		OptionalDouble referenceEp = EpScalingApplier.resolveReferenceEp(server, rule, System.currentTimeMillis());
		OptionalDouble calculatedScale = calculateScale(playerEp, referenceEp, rule);

		source.sendSuccess(() -> Component.literal("Selrera scale for " + player.getGameProfile().getName()).withStyle(ChatFormatting.AQUA), false);
		sendLine(source, "Enabled", Boolean.toString(rule.enabled()));
		sendLine(source, "Player max EP", format(playerEp));
		sendLine(source, "Reference EP", format(referenceEp));
		sendLine(source, "Reference mode", rule.referenceMode().name());
		sendLine(source, "Current calculated Selrera scale", formatScale(calculatedScale));
		sendLine(source, "Current applied Selrera scale", formatScale(EpScalingApplier.getCurrentAppliedScale(player)));
		sendLine(source, "Raw MAGICULE_GAIN value", format(TensuraGainMultiplierBridge.getRawMagiculeGainAttribute(player)));
		sendLine(source, "Raw AURA_GAIN value", format(TensuraGainMultiplierBridge.getRawAuraGainAttribute(player)));
		sendLine(source, "Reported MP gain multiplier", format(TensuraGainMultiplierBridge.getMpGainMultiplier(player)));
		sendLine(source, "Reported AP gain multiplier", format(TensuraGainMultiplierBridge.getApGainMultiplier(player)));
		sendLine(source, "Selrera modifiers present", Boolean.toString(EpScalingApplier.isScalingApplied(player)));
		return 1;
	}

	/**
	 * Builds the new rule from the stored one, saves it, refreshes all online players and returns
	 * how many were refreshed. An IllegalArgumentException thrown while building or saving the
	 * rule is turned into a failure message, and then nothing is refreshed.
	 */
	private static int updateRuleAndRefresh(CommandContext<CommandSourceStack> context, UnaryOperator<ScalingRule> update, String message) {
		CommandSourceStack source = context.getSource();
		MinecraftServer server = source.getServer();
		ScalingRuleStorage storage = ScalingRuleStorage.get(server);
		try {
			// The refresh is given only the server, not the rule, so the rule is saved first.
			storage.setRule(update.apply(storage.rule()));
		} catch (IllegalArgumentException exception) {
			return fail(source, exception.getMessage());
		}

		int refreshed = EpScalingApplier.refreshAllOnlinePlayers(server);
		source.sendSuccess(() -> Component.literal(message + ". Refreshed " + refreshed + " player(s).").withStyle(ChatFormatting.GREEN), true);
		return refreshed;
	}

	/**
	 * Empty when either EP is missing or the formula gives a non-finite result. Otherwise the
	 * result is clamped to 0..1: a formula value of 1.4 becomes 1.0, -0.2 becomes 0.0, and 0.35
	 * stays 0.35.
	 */
	private static OptionalDouble calculateScale(OptionalDouble playerEp, OptionalDouble referenceEp, ScalingRule rule) {
		if (playerEp.isEmpty() || referenceEp.isEmpty()) {
			return OptionalDouble.empty();
		}

		double scale = EpScalingFormula.multiplier(playerEp.getAsDouble(), referenceEp.getAsDouble(), rule);
		return Double.isFinite(scale) ? OptionalDouble.of(Math.max(0.0D, Math.min(1.0D, scale))) : OptionalDouble.empty();
	}

	private static int fail(CommandSourceStack source, String message) {
		source.sendFailure(Component.literal(message));
		return 0;
	}

	/**
	 * Prints "label: value" to the caller only, never to other operators.
	 */
	private static void sendLine(CommandSourceStack source, String label, String value) {
		source.sendSuccess(() -> Component.literal(label + ": " + value), false);
	}

	/**
	 * Reads the version of the mod with this id from the mod list, or gives "unknown" when no
	 * container has that id.
	 */
	private static String modVersion(String modId) {
		return ModList.get().getModContainerById(modId)
				.map(container -> container.getModInfo().getVersion().toString())
				.orElse("unknown");
	}

	/**
	 * Appends the percentage. For 0.35, format gives "0.350", and 0.35 × 100 falls within the
	 * integer tolerance of 35, so the line reads "0.350 (35%)".
	 */
	private static String formatScale(OptionalDouble value) {
		return value.isPresent() ? format(value.getAsDouble()) + " (" + format(value.getAsDouble() * 100.0D) + "%)" : "unknown";
	}

	private static String format(OptionalDouble value) {
		return value.isPresent() ? format(value.getAsDouble()) : "unknown";
	}

	/**
	 * Non-finite values print as "unknown". Values within 0.000001 of a whole number print without
	 * decimals, so 2.0000004 gives "2". Everything else gets three decimals with Locale.ROOT, so
	 * the separator is always a dot: 1.23456 gives "1.235".
	 */
	private static String format(double value) {
		if (!Double.isFinite(value)) {
			return "unknown";
		}

		if (Math.abs(value - Math.rint(value)) < 0.000001D) {
			return Long.toString(Math.round(value));
		}

		return String.format(Locale.ROOT, "%.3f", value);
	}
}
