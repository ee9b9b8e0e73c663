/*
 * Reduces a player's magicule and aura gain by attaching a transient modifier with a fixed ID to
 * each Tensura gain attribute, and reads those modifiers back. The modifier uses
 * ADD_MULTIPLIED_TOTAL with an amount of scale minus 1, which multiplies the attribute's total by
 * the scale. For example, a scale of 0.25 gives an amount of -0.75 and a quarter of the gain.
 * Because the IDs are fixed, applying again replaces the existing modifier rather than stacking
 * another, and clearing can find it. Every attribute access is wrapped so that failures become
 * debug logs, false, or empty results instead of exceptions.
 */
package com.selrera.epscaling.tensura;

import com.selrera.epscaling.SelreraEpScaling;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class TensuraGainMultiplierBridge {
    public static final ResourceLocation MP_GAIN_ATTRIBUTE_ID = ResourceLocation.fromNamespaceAndPath("tensura", "magicule_gain");
    public static final ResourceLocation AP_GAIN_ATTRIBUTE_ID = ResourceLocation.fromNamespaceAndPath("tensura", "aura_gain");
    /**
     * These IDs identify this code's modifiers on each attribute, so they must stay stable for
     * updates and removal to match.
     */
    public static final ResourceLocation MAGICULE_GAIN_SCALE_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("selrera_ep_scaling", "magicule_gain_scale");
    public static final ResourceLocation AURA_GAIN_SCALE_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("selrera_ep_scaling", "aura_gain_scale");
    /**
     * A multiply-total operation applies after all other modifiers, so the scale acts on the
     * attribute's final value.
     */
    public static final AttributeModifier.Operation SCALE_OPERATION = AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;

    private TensuraGainMultiplierBridge() {}

    public static boolean supportsGainMultipliers() {
        return true;
    }

    public static OptionalDouble getMpGainMultiplier(ServerPlayer player) {
        // The raw attribute value is divided by 100, so an attribute of 150 reads as a multiplier
        // of 1.5.
        return getAttributeValue(player, TensuraAttributes.MAGICULE_GAIN).stream().mapToDouble(value -> value / 100.0).findFirst();
    }

    public static OptionalDouble getApGainMultiplier(ServerPlayer player) {
        return getAttributeValue(player, TensuraAttributes.AURA_GAIN).stream().mapToDouble(value -> value / 100.0).findFirst();
    }

    public static OptionalDouble getRawMagiculeGainAttribute(ServerPlayer player) {
        return getAttributeValue(player, TensuraAttributes.MAGICULE_GAIN).stream().mapToDouble(Double::doubleValue).findFirst();
    }

    public static OptionalDouble getRawAuraGainAttribute(ServerPlayer player) {
        return getAttributeValue(player, TensuraAttributes.AURA_GAIN).stream().mapToDouble(Double::doubleValue).findFirst();
    }

    public static boolean hasTemporaryGainScale(ServerPlayer player) {
        // Returns true if either attribute carries the modifier, so a half-applied state still
        // counts as applied.
        return hasModifier(player, TensuraAttributes.MAGICULE_GAIN, MAGICULE_GAIN_SCALE_MODIFIER_ID)
                || hasModifier(player, TensuraAttributes.AURA_GAIN, AURA_GAIN_SCALE_MODIFIER_ID);
    }

    /**
     * Both modifiers are normally set from the same amount. When both are present their recovered
     * scales are averaged, for example 0.4 and 0.6 give 0.5. Otherwise whichever one exists is
     * returned, or empty if neither does.
     */
    public static OptionalDouble getCurrentAppliedScale(ServerPlayer player) {
        OptionalDouble magiculeScale = getModifierScale(player, TensuraAttributes.MAGICULE_GAIN, MAGICULE_GAIN_SCALE_MODIFIER_ID);
        OptionalDouble auraScale = getModifierScale(player, TensuraAttributes.AURA_GAIN, AURA_GAIN_SCALE_MODIFIER_ID);

        if (magiculeScale.isPresent() && auraScale.isPresent()) {
            return OptionalDouble.of((magiculeScale.getAsDouble() + auraScale.getAsDouble()) / 2.0);
        }
        if (magiculeScale.isPresent()) {
            return magiculeScale;
        }
        return auraScale;
    }

    public static void applyTemporaryGainScale(ServerPlayer player, double scale) {
        // This check repeats the caller's guards so that direct callers also cannot store a NaN or
        // infinite amount.
        if (!Double.isFinite(scale)) {
            clearTemporaryGainScale(player);
            return;
        }

        double clampedScale = Math.max(0.0, Math.min(1.0, scale));
        // A scale of 1 would mean no change, so the modifier is removed rather than kept with an
        // amount of zero.
        if (clampedScale >= 1.0) {
            clearTemporaryGainScale(player);
            return;
        }

        // For example, a scale of 0.3 gives an amount of -0.7, and a scale of 0 gives -1, which
        // reduces the gain to nothing.
        double amount = clampedScale - 1.0;
        // Each attribute is updated in its own try/catch, so a failure on magicule gain still lets
        // aura gain be updated.
        addOrUpdateScale(player, TensuraAttributes.MAGICULE_GAIN, MAGICULE_GAIN_SCALE_MODIFIER_ID, amount, "MAGICULE_GAIN");
        addOrUpdateScale(player, TensuraAttributes.AURA_GAIN, AURA_GAIN_SCALE_MODIFIER_ID, amount, "AURA_GAIN");
    }

    public static void clearTemporaryGainScale(ServerPlayer player) {
        removeModifier(player, TensuraAttributes.MAGICULE_GAIN, MAGICULE_GAIN_SCALE_MODIFIER_ID);
        removeModifier(player, TensuraAttributes.AURA_GAIN, AURA_GAIN_SCALE_MODIFIER_ID);
    }

    private static Optional<Double> getAttributeValue(ServerPlayer player, Holder<Attribute> attribute) {
        try {
            AttributeInstance instance = player.getAttribute(attribute);
            // Returns empty when the player has no instance of the attribute.
            return instance == null ? Optional.empty() : Optional.of(instance.getValue());
        } catch (RuntimeException exception) {
            return Optional.empty();
        }
    }

    private static boolean hasModifier(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id) {
        try {
            AttributeInstance instance = player.getAttribute(attribute);
            return instance != null && instance.hasModifier(id);
        } catch (RuntimeException exception) {
            return false;
        }
    }

    private static OptionalDouble getModifierScale(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id) {
        try {
            AttributeInstance instance = player.getAttribute(attribute);
            if (instance == null) {
                return OptionalDouble.empty();
            }
            AttributeModifier modifier = instance.getModifier(id);
            // A modifier with this ID but a different operation is not treated as a scale.
            if (modifier == null || modifier.operation() != SCALE_OPERATION) {
                return OptionalDouble.empty();
            }
            // Reverses the amount back into a scale and clamps it. For example, an amount of -0.7
            // reads as 0.3.
            return OptionalDouble.of(Math.max(0.0, Math.min(1.0, 1.0 + modifier.amount())));
        } catch (RuntimeException exception) {
            return OptionalDouble.empty();
        }
    }

    private static void addOrUpdateScale(
            ServerPlayer player,
            Holder<Attribute> attribute,
            ResourceLocation id,
            double amount,
            String attributeName
    ) {
        try {
            AttributeInstance instance = player.getAttribute(attribute);
            if (instance == null) {
                SelreraEpScaling.LOGGER.debug(
                        "Cannot apply Selrera {} scaling to {} because the attribute is missing",
                        attributeName,
                        player.getGameProfile().getName()
                );
                return;
            }
            // Transient modifiers are not saved with player data, which is why the events apply
            // the scaling again after login.
            instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, SCALE_OPERATION));
        } catch (RuntimeException exception) {
            // Failures are only logged at debug level and never rethrown to the caller.
            SelreraEpScaling.LOGGER.debug(
                    "Cannot apply Selrera {} scaling to {}",
                    attributeName,
                    player.getGameProfile().getName(),
                    exception
            );
        }
    }

    private static void removeModifier(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id) {
        try {
            AttributeInstance instance = player.getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(id);
            }
        } catch (RuntimeException exception) {
            // A failure to remove a modifier is logged at debug level and otherwise ignored,
            // matching the apply path.
            SelreraEpScaling.LOGGER.debug(
                    "Cannot clear Selrera gain scaling from {}",
                    player.getGameProfile().getName(),
                    exception
            );
        }
    }
}
