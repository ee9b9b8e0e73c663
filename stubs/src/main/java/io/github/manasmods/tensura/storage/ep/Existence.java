// Stand-in for the Tensura mod (a host program here): existence data that starts full, its EP the sum
// of the maxima. Marking it dirty would sync it to the client in Tensura; nothing is synced here.
package io.github.manasmods.tensura.storage.ep;

public class Existence implements IExistence {
    private final double maxMagicule;
    private final double maxAura;
    private final double magicule;
    private final double aura;
    private double ep;

    public Existence(double maxMagicule, double maxAura) {
        this.maxMagicule = maxMagicule;
        this.maxAura = maxAura;
        this.magicule = maxMagicule;
        this.aura = maxAura;
        this.ep = maxMagicule + maxAura;
    }

    @Override
    public double getEP() {
        return ep;
    }

    @Override
    public void setEP(double ep) {
        this.ep = ep;
    }

    @Override
    public double getMagicule() {
        return magicule;
    }

    @Override
    public double getAura() {
        return aura;
    }

    @Override
    public double getMaxMagicule() {
        return maxMagicule;
    }

    @Override
    public double getMaxAura() {
        return maxAura;
    }

    @Override
    public void markDirty() {
    }
}
