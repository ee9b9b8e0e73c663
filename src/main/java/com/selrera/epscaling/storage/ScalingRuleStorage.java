/*
 * Persists the server's single ScalingRule as world saved data, building a default rule the first
 * time it is requested. Each field is written to its own NBT key. On load, any missing numeric key
 * falls back to the default rule's value. Callers replace the rule as a whole through setRule,
 * which flags the data so the game writes it on its next save.
 */
package com.selrera.epscaling.storage;

import com.selrera.epscaling.math.ReferenceMode;
import com.selrera.epscaling.math.ScalingRule;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class ScalingRuleStorage extends SavedData {
    private static final String DATA_NAME = "selrera_ep_scaling_scaling_rule";
    /**
     * The first function creates a fresh instance when no data exists yet; the second rebuilds an
     * instance from a stored tag.
     */
    private static final Factory<ScalingRuleStorage> FACTORY = new Factory<>(
            ScalingRuleStorage::new,
            ScalingRuleStorage::load
    );

    private ScalingRule rule;

    public ScalingRuleStorage() {
        // The current time is passed to the defaults, so a newly created rule depends on when the
        // storage was first requested.
        this(ScalingRule.defaults(System.currentTimeMillis()));
    }

    private ScalingRuleStorage(ScalingRule rule) {
        this.rule = rule;
    }

    public static ScalingRuleStorage get(MinecraftServer server) {
        // Always reads the overworld's data storage, so there is one rule per server whatever
        // dimension the caller is in.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public ScalingRule rule() {
        return rule;
    }

    /**
     * Without setDirty the new rule would live only in memory and be lost on restart.
     */
    public void setRule(ScalingRule rule) {
        this.rule = rule;
        this.setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Every key written here must match the key read in load, or the value silently reverts to
        // its default.
        tag.putBoolean("enabled", rule.enabled());
        tag.putString("referenceMode", rule.referenceMode().name());
        tag.putDouble("harshness", rule.harshness());
        tag.putDouble("exponent", rule.exponent());
        tag.putDouble("graceZone", rule.graceZone());
        tag.putInt("activePlayerWindowDays", rule.activePlayerWindowDays());
        tag.putDouble("scheduledStartEp", rule.scheduledStartEp());
        tag.putDouble("scheduledGrowthPerDay", rule.scheduledGrowthPerDay());
        tag.putLong("scheduledStartEpochMillis", rule.scheduledStartEpochMillis());
        tag.putInt("refreshIntervalTicks", rule.refreshIntervalTicks());
        return tag;
    }

    private static ScalingRuleStorage load(CompoundTag tag, HolderLookup.Provider registries) {
        ScalingRule defaults = ScalingRule.defaults(System.currentTimeMillis());
        // A missing key or a name that is not a ReferenceMode constant falls back to the default
        // mode instead of failing the load.
        ReferenceMode referenceMode = parseReferenceMode(tag.getString("referenceMode"), defaults.referenceMode());
        ScalingRule rule = new ScalingRule(
                tag.getBoolean("enabled"),
                referenceMode,
                tag.contains("harshness") ? tag.getDouble("harshness") : defaults.harshness(),
                tag.contains("exponent") ? tag.getDouble("exponent") : defaults.exponent(),
                tag.contains("graceZone") ? tag.getDouble("graceZone") : defaults.graceZone(),
                tag.contains("activePlayerWindowDays")
                        ? tag.getInt("activePlayerWindowDays")
                        : defaults.activePlayerWindowDays(),
                tag.contains("scheduledStartEp") ? tag.getDouble("scheduledStartEp") : defaults.scheduledStartEp(),
                tag.contains("scheduledGrowthPerDay")
                        ? tag.getDouble("scheduledGrowthPerDay")
                        : defaults.scheduledGrowthPerDay(),
                tag.contains("scheduledStartEpochMillis")
                        ? tag.getLong("scheduledStartEpochMillis")
                        : defaults.scheduledStartEpochMillis(),
                tag.contains("refreshIntervalTicks")
                        ? tag.getInt("refreshIntervalTicks")
                        : defaults.refreshIntervalTicks()
        );

        return new ScalingRuleStorage(rule);
    }

    /**
     * Catches only the exception that valueOf throws for unknown names.
     */
    private static ReferenceMode parseReferenceMode(String name, ReferenceMode fallback) {
        try {
            return ReferenceMode.valueOf(name);
        } catch (IllegalArgumentException exception) {
            return fallback;
        }
    }
}
