/*
 * Registers handlers for two server-to-client payloads and runs each on the client's main thread
 * through enqueueWork. One opens the math settings screen built from its payload; the other
 * reports a settings-save result. That result goes to the open settings screen when one is
 * showing, otherwise into chat coloured by its success flag, and it is dropped when no in-game GUI
 * exists.
 */
package com.selrera.epscaling.client;

import com.selrera.epscaling.network.MathSettingsSavedPayload;
import com.selrera.epscaling.network.OpenMathScreenPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class SelreraClientNetworking {
	private SelreraClientNetworking() {
	}

	public static void registerPayloads(PayloadRegistrar registrar) {
		registrar.playToClient(OpenMathScreenPayload.TYPE, OpenMathScreenPayload.STREAM_CODEC, SelreraClientNetworking::handleOpenMathScreen);
		registrar.playToClient(MathSettingsSavedPayload.TYPE, MathSettingsSavedPayload.STREAM_CODEC, SelreraClientNetworking::handleMathSettingsSaved);
	}

	private static void handleOpenMathScreen(OpenMathScreenPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> Minecraft.getInstance().setScreen(new MathSettingsScreen(payload)));
	}

	private static void handleMathSettingsSaved(MathSettingsSavedPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> showSaveResponse(payload));
	}

	private static void showSaveResponse(MathSettingsSavedPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		// Only a showing MathSettingsScreen gets the response; any other screen, or none, falls
		// through to the chat message.
		if (minecraft.screen instanceof MathSettingsScreen screen) {
			screen.handleSaveResponse(payload);
		} else if (minecraft.gui != null) {
			ChatFormatting color = payload.success() ? ChatFormatting.GREEN : ChatFormatting.RED;
			minecraft.gui.getChat().addMessage(Component.literal(payload.message()).withStyle(color));
		}
	}
}
