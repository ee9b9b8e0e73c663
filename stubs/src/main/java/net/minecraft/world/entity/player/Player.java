// Stand-in for Minecraft (the host program): a player entity with its attributes.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public abstract class Player {
    private final GameProfile gameProfile;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();

    protected Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public UUID getUUID() {
        return gameProfile.getId();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Creates missing instances on demand; Minecraft returns null for attributes the player
        // lacks.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }
}
