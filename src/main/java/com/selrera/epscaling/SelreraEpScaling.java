/*
 * Entry point that NeoForge builds at mod load: it checks the defaults, then hooks networking to
 * the mod bus and the command, tick and player handlers to the game bus.
 */
package com.selrera.epscaling;

import com.selrera.epscaling.command.EpScalingCommands;
import com.selrera.epscaling.math.EpScalingFormulaValidation;
import com.selrera.epscaling.network.SelreraNetworking;
import com.selrera.epscaling.scaling.EpScalingEvents;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * The loader creates this class only if MOD_ID matches the mod id in the mod's metadata.
 */
@Mod(SelreraEpScaling.MOD_ID)
public final class SelreraEpScaling {
    public static final String MOD_ID = "selrera_ep_scaling";
    public static final Logger LOGGER = LogUtils.getLogger();

    public SelreraEpScaling(IEventBus modEventBus) {
        EpScalingFormulaValidation.validateDefaults();
        // Payload registration belongs on the mod lifecycle bus, while the handlers below go on
        // the global game bus.
        modEventBus.addListener(SelreraNetworking::register);

        NeoForge.EVENT_BUS.addListener(EpScalingCommands::register);
        NeoForge.EVENT_BUS.addListener(EpScalingEvents::onServerTick);
        NeoForge.EVENT_BUS.addListener(EpScalingEvents::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(EpScalingEvents::onPlayerRespawn);
        NeoForge.EVENT_BUS.addListener(EpScalingEvents::onPlayerChangedDimension);
        NeoForge.EVENT_BUS.addListener(EpScalingEvents::onPlayerLoggedOut);
    }
}
