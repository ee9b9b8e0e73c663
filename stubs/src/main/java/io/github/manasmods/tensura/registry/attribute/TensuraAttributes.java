// Stand-in for the Tensura mod (a host program here): its magicule and aura gain attributes
// (tensura:magicule_gain, tensura:aura_gain), 100 by default, which every player has.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class TensuraAttributes {
    public static final Holder<Attribute> MAGICULE_GAIN = Holder.direct(new Attribute(100.0));
    public static final Holder<Attribute> AURA_GAIN = Holder.direct(new Attribute(100.0));

    private TensuraAttributes() {
    }
}
