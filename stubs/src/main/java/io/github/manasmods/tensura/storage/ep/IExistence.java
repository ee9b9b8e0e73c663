// Stand-in for the Tensura mod (a host program here): a player's existence data: EP, magicule and aura.
package io.github.manasmods.tensura.storage.ep;

public interface IExistence {
    double getEP();

    void setEP(double ep);

    double getMagicule();

    double getAura();

    double getMaxMagicule();

    double getMaxAura();

    void markDirty();
}
