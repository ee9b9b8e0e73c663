// Stand-in for Minecraft's client (the host program): a widget with a place, a label and visibility.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean visible = true;
    public boolean active = true;
    private final int x;
    private int y;
    private final int height;
    private Component message;

    protected AbstractWidget(int x, int y, int height, Component message) {
        this.x = x;
        this.y = y;
        this.height = height;
        this.message = message;
    }

    /**
     * Only the text is drawn and no width is kept, unlike the game's widgets.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (visible) {
            graphics.drawString(Minecraft.getInstance().font, displayText(), x, y + (height - 8) / 2, 0xFFFFFF);
        }
    }

    protected abstract String displayText();

    public void setY(int y) {
        this.y = y;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }
}
