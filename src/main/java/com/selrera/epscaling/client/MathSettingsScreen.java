/*
 * Edits a server-side scaling rule through a scrolling form and shows a preview of its effect. The
 * constructor stores the rule and preview from the open payload, and init builds buttons, number
 * boxes and text at fixed virtual y positions. Scrolling shifts those positions, and anything
 * outside the content band is hidden. Edits set the unsaved flag. Save validates the boxes into
 * ScalingRuleData and sends it to the server, and handleSaveResponse applies the reply. The curve
 * preview re-parses the boxes on every frame, so it follows typing before any save.
 */
package com.selrera.epscaling.client;

import com.selrera.epscaling.math.EpScalingFormula;
import com.selrera.epscaling.math.ReferenceMode;
import com.selrera.epscaling.math.ScalingRule;
import com.selrera.epscaling.network.MathPreviewData;
import com.selrera.epscaling.network.MathSettingsSavedPayload;
import com.selrera.epscaling.network.OpenMathScreenPayload;
import com.selrera.epscaling.network.RequestMathScreenPayload;
import com.selrera.epscaling.network.SaveMathSettingsPayload;
import com.selrera.epscaling.network.ScalingRuleData;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MathSettingsScreen extends Screen {
    private static final Component TITLE = Component.literal("Selrera EP Scaling - Math Settings");
    /**
     * Uses the system default zone, so the schedule start is shown in the player's local time.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        .withZone(ZoneId.systemDefault());

    /**
     * The fill colours carry alpha in the top byte, so 0x22000000 is a faint black veil over the
     * world.
     */
    private static final int DIM_OVERLAY = 0x22000000;
    private static final int PANEL = 0xEA090B10;
    private static final int PANEL_BORDER = 0x66FFFFFF;
    private static final int SECTION_FILL = 0x44000000;
    private static final int TEXT = 0xE8E8E8;
    private static final int MUTED = 0xA8A8A8;
    private static final int HEADING = 0xFFD080;
    private static final int ERROR = 0xFF5555;
    private static final int SUCCESS = 0x55FF55;

    private static final int TARGET_PANEL_WIDTH = 620;
    /**
     * Step for a single-row field. Fields with help text advance 36 instead, to leave room for the
     * help line at y + 22.
     */
    private static final int ROW_HEIGHT = 26;

    /**
     * Keyed by identity, so each widget maps to its unscrolled y even if two widgets compare
     * equal.
     */
    private final Map<AbstractWidget, Integer> widgetVirtualY = new IdentityHashMap<>();
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();
    /**
     * Labels and headings are stored with virtual y and shifted by scrollOffset only when drawn.
     */
    private final List<TextLine> textLines = new ArrayList<>();

    private MathPreviewData preview;
    private ScalingRuleData currentRule;
    /**
     * Enabled, reference mode and start time live only in these fields, not in text boxes, so
     * collectRule reads them from here.
     */
    private boolean enabled;
    private ReferenceMode referenceMode;
    private long scheduledStartEpochMillis;
    private boolean unsaved;
    /**
     * Set while code writes box values, so the box responders do not treat those writes as user
     * edits.
     */
    private boolean updatingFields;
    private String status = "";
    private int statusColor = TEXT;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int labelX;
    private int controlX;
    private int controlWidth;
    private int contentTop;
    private int contentBottom;
    private int footerY;
    /**
     * Kept across init calls, such as a resize, and clamped there to the new maximum.
     */
    private int scrollOffset;
    private int contentEndY;
    /**
     * Virtual y anchors for blocks that are drawn by hand instead of by widgets.
     */
    private int startTimeTextY;
    private int serverPreviewY;
    private int curvePreviewY;

    private Button enabledButton;
    private Button referenceModeButton;
    private EditBox harshnessBox;
    private EditBox exponentBox;
    private EditBox graceZoneBox;
    private EditBox scheduledStartEpBox;
    private EditBox scheduledGrowthPerDayBox;
    private EditBox activePlayerWindowDaysBox;
    private EditBox refreshIntervalTicksBox;

    /**
     * No widgets exist yet, so applyRuleData only stores the values. The boxes are filled once
     * init has created them.
     */
    public MathSettingsScreen(OpenMathScreenPayload payload) {
        super(TITLE);
        this.preview = payload.preview();
        this.applyRuleData(payload.rule(), false);
    }

    @Override
    protected void init() {
        // Captures the previous boxes before they are rebuilt. On the first init every entry is
        // null.
        EditBox[] editedBoxes = this.numberBoxes();
        this.widgetVirtualY.clear();
        this.contentWidgets.clear();
        this.textLines.clear();

        // Example: a 400x300 window gives panelWidth min(620, max(320, 380)) = 380 and panelHeight
        // 260. That makes footerY 250, contentTop 62 and contentBottom 228.
        this.panelWidth = Math.min(TARGET_PANEL_WIDTH, Math.max(320, this.width - 20));
        this.panelHeight = Math.max(180, this.height - 40);
        this.panelX = (this.width - this.panelWidth) / 2;
        this.panelY = 20;
        this.footerY = this.panelY + this.panelHeight - 30;
        this.contentTop = this.panelY + 42;
        this.contentBottom = this.footerY - 22;
        this.labelX = this.panelX + 24;
        // Controls start at half the panel width, clamped to 170..300. With panelWidth 380 this
        // gives an offset of 190 and controlWidth max(130, 380 - 24 - 190) = 166.
        this.controlX = this.panelX + Math.min(300, Math.max(170, this.panelWidth / 2));
        this.controlWidth = Math.max(130, this.panelX + this.panelWidth - 24 - this.controlX);

        // y is a virtual coordinate. Each section and row advances it, and the widgets record it
        // before any scroll is applied.
        int y = this.contentTop;
        y = this.addSection(y, "Main");
        this.addLabel("Enabled", y + 6);
        this.enabledButton = this.addContentButton(y, this.controlWidth, button -> {
            this.enabled = !this.enabled;
            this.updateEnabledButton();
            this.markUnsaved();
        });
        y += ROW_HEIGHT;

        this.addLabel("Reference mode", y + 6);
        this.referenceModeButton = this.addContentButton(y, this.controlWidth, button -> {
            this.referenceMode = nextReferenceMode(this.referenceMode);
            this.updateReferenceModeButton();
            this.markUnsaved();
        });
        y += ROW_HEIGHT;

        y = this.addSection(y + 4, "Curve Settings");
        this.harshnessBox = this.addNumberField("Harshness", y, "Higher harshness = stronger nerf.");
        y += 36;
        this.exponentBox = this.addNumberField("Exponent", y, "Exponent changes how sharply the nerf ramps up.");
        y += 36;
        this.graceZoneBox = this.addNumberField("Grace zone", y, "Grace zone lets players be slightly above reference before nerfing.");
        y += 36;

        y = this.addSection(y + 4, "Scheduled Reference");
        this.scheduledStartEpBox = this.addNumberField("Scheduled start EP", y, null);
        y += ROW_HEIGHT;
        this.scheduledGrowthPerDayBox = this.addNumberField("Growth per day", y, null);
        y += ROW_HEIGHT;

        this.addLabel("Schedule start time", y + 6);
        this.startTimeTextY = y + 6;
        int nowButtonWidth = Math.min(96, this.controlWidth);
        // Only changes the stored millis. renderStartTime reads that value on every frame, so the
        // new time shows at once.
        Button nowButton = Button.builder(Component.literal("Set to now"), button -> {
            this.scheduledStartEpochMillis = System.currentTimeMillis();
            this.markUnsaved();
        }).bounds(this.controlX + this.controlWidth - nowButtonWidth, y, nowButtonWidth, 20).build();
        this.addContentWidget(nowButton, y);
        y += ROW_HEIGHT;

        y = this.addSection(y + 4, "Median Settings");
        this.activePlayerWindowDaysBox = this.addNumberField("Active window days", y, "Median currently uses online players only.");
        y += 36;

        y = this.addSection(y + 4, "Refresh Settings");
        this.refreshIntervalTicksBox = this.addNumberField("Refresh interval ticks", y, "200 ticks is about 10 seconds.");
        y += 36;

        y = this.addSection(y + 4, "Current Server Preview");
        // Reserves 86 virtual pixels for the server preview block and 118 for the curve table.
        // Both are drawn in render, not built from widgets.
        this.serverPreviewY = y;
        y += 86;

        y = this.addSection(y + 4, "Curve Preview");
        this.curvePreviewY = y;
        y += 118;
        this.contentEndY = y + 10;
        // Clamping keeps a resize that shortens the scroll range from leaving the view past the
        // end of the content.
        this.scrollOffset = Math.min(this.scrollOffset, this.maxScroll());

        // Footer buttons are not content widgets, so they stay fixed while the form scrolls.
        this.addFooterButtons();
        // First writes the stored rule into the new boxes. Then, if there are unsaved edits, it
        // copies the old boxes' text over it by index. This relies on numberBoxes returning the
        // same order each time.
        this.applyCurrentValuesToWidgets();
        if (this.unsaved && editedBoxes[0] != null) {
            EditBox[] boxes = this.numberBoxes();
            this.updatingFields = true;
            for (int i = 0; i < boxes.length; i++) {
                boxes[i].setValue(editedBoxes[i].getValue());
            }
            this.updatingFields = false;
        }
        this.updateWidgetPositions();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Preview backgrounds are drawn before super.render so the widgets sit on top. All text is
        // drawn after, so it is not covered.
        graphics.fill(0, 0, this.width, this.height, DIM_OVERLAY);
        this.renderPanel(graphics);
        this.renderPreviewPanels(graphics);
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTitle(graphics);
        this.renderStaticText(graphics);
        this.renderStartTime(graphics);
        this.renderServerPreview(graphics);
        this.renderCurvePreview(graphics);
        if (!this.status.isEmpty()) {
            graphics.drawCenteredString(this.font, this.status, this.panelX + this.panelWidth / 2, this.footerY - 14, this.statusColor);
        }
        this.renderScrollHint(graphics);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int maxScroll = this.maxScroll();
        if (maxScroll <= 0) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        // One wheel notch moves 18 pixels, and scrolling up lowers the offset. Example: offset 10
        // with scrollY -1 becomes 28, clamped to 0..maxScroll.
        this.scrollOffset = Math.max(0, Math.min(maxScroll, this.scrollOffset - (int) Math.round(scrollY * 18.0)));
        this.updateWidgetPositions();
        return true;
    }

    /**
     * On failure only the message changes, and the user's edits stay. On success the unsaved flag
     * clears and the boxes are rewritten from currentRule. If the reply carries no rule, the boxes
     * return to the last stored rule.
     */
    public void handleSaveResponse(MathSettingsSavedPayload payload) {
        this.status = payload.message();
        this.statusColor = payload.success() ? SUCCESS : ERROR;
        if (payload.success()) {
            payload.rule().ifPresent(rule -> this.applyRuleData(rule, false));
            payload.preview().ifPresent(previewData -> this.preview = previewData);
            this.unsaved = false;
            this.applyCurrentValuesToWidgets();
            this.updateWidgetPositions();
        }
    }

    /**
     * Fills the panel and then draws four one-pixel border strips along its edges.
     */
    private void renderPanel(GuiGraphics graphics) {
        graphics.fill(this.panelX, this.panelY, this.panelX + this.panelWidth, this.panelY + this.panelHeight, PANEL);
        graphics.fill(this.panelX, this.panelY, this.panelX + this.panelWidth, this.panelY + 1, PANEL_BORDER);
        graphics.fill(this.panelX, this.panelY + this.panelHeight - 1, this.panelX + this.panelWidth, this.panelY + this.panelHeight, PANEL_BORDER);
        graphics.fill(this.panelX, this.panelY, this.panelX + 1, this.panelY + this.panelHeight, PANEL_BORDER);
        graphics.fill(this.panelX + this.panelWidth - 1, this.panelY, this.panelX + this.panelWidth, this.panelY + this.panelHeight, PANEL_BORDER);
    }

    private void renderTitle(GuiGraphics graphics) {
        graphics.drawCenteredString(this.font, this.title, this.panelX + this.panelWidth / 2, this.panelY + 12, 0xFFFFFF);
    }

    private int addSection(int y, String label) {
        this.textLines.add(new TextLine(label, this.labelX, y, HEADING));
        // The 18 pixels leave room for the heading above the first row of the section.
        return y + 18;
    }

    private void addLabel(String label, int y) {
        this.textLines.add(new TextLine(label, this.labelX, y, TEXT));
    }

    private void addHelp(String text, int y) {
        this.textLines.add(new TextLine(text, this.controlX, y, MUTED));
    }

    private Button addContentButton(int y, int buttonWidth, Button.OnPress onPress) {
        // Starts with an empty label. The update methods set the text once the field values are
        // known.
        Button button = Button.builder(Component.empty(), onPress).bounds(this.controlX, y, buttonWidth, 20).build();
        this.addContentWidget(button, y);
        return button;
    }

    /**
     * The responder marks the form unsaved for typing, but not for the programmatic writes guarded
     * by updatingFields.
     */
    private EditBox addNumberField(String label, int y, String help) {
        this.addLabel(label, y + 6);
        EditBox box = new EditBox(this.font, this.controlX, y, this.controlWidth, 20, Component.literal(label));
        box.setMaxLength(32);
        box.setResponder(value -> {
            if (!this.updatingFields) {
                this.markUnsaved();
            }
        });
        this.addContentWidget(box, y);
        if (help != null) {
            this.addHelp(help, y + 22);
        }
        return box;
    }

    /**
     * Registers each widget three times: its virtual y for scrolling, the content list for
     * repositioning, and the screen's renderables for drawing and input.
     */
    private void addContentWidget(AbstractWidget widget, int virtualY) {
        this.widgetVirtualY.put(widget, virtualY);
        this.contentWidgets.add(widget);
        this.addRenderableWidget(widget);
    }

    private void addFooterButtons() {
        int center = this.panelX + this.panelWidth / 2;
        this.addRenderableWidget(Button.builder(Component.literal("Save"), button -> this.save())
            .bounds(center - 218, this.footerY, 88, 20)
            .build());
        this.addRenderableWidget(Button.builder(Component.literal("Reset Defaults"), button -> this.resetDefaults())
            .bounds(center - 124, this.footerY, 116, 20)
            .build());
        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> this.onClose())
            .bounds(center - 2, this.footerY, 82, 20)
            .build());
        this.addRenderableWidget(Button.builder(Component.literal("Refresh Preview"), button -> this.refreshPreview())
            .bounds(center + 86, this.footerY, 132, 20)
            .build());
    }

    private void updateWidgetPositions() {
        for (AbstractWidget widget : this.contentWidgets) {
            int virtualY = this.widgetVirtualY.get(widget);
            int screenY = virtualY - this.scrollOffset;
            widget.setY(screenY);
            // A widget stays shown while any part overlaps the band. Example: with contentTop 62,
            // a 20-high button at screen y 45 ends at 65, so it is still visible. Hidden widgets
            // are also made inactive so they cannot be clicked.
            boolean visible = screenY + widget.getHeight() >= this.contentTop && screenY <= this.contentBottom;
            widget.visible = visible;
            widget.active = visible;
        }
    }

    private void renderStaticText(GuiGraphics graphics) {
        for (TextLine line : this.textLines) {
            int y = line.y - this.scrollOffset;
            if (this.isTextVisible(y)) {
                graphics.drawString(this.font, line.text, line.x, y, line.color);
            }
        }
    }

    private void renderStartTime(GuiGraphics graphics) {
        int y = this.startTimeTextY - this.scrollOffset;
        if (!this.isTextVisible(y)) {
            return;
        }

        // Recomputes the Set to now button width from init so the date leaves an 8-pixel gap
        // before the button. A date that is too wide gets "..." drawn over its end.
        int buttonWidth = Math.min(96, this.controlWidth);
        int textMaxX = this.controlX + this.controlWidth - buttonWidth - 8;
        graphics.drawString(this.font, readableEpoch(this.scheduledStartEpochMillis), this.controlX, y, TEXT);
        if (this.font.width(readableEpoch(this.scheduledStartEpochMillis)) > textMaxX - this.controlX) {
            graphics.drawString(this.font, "...", textMaxX - 12, y, TEXT);
        }
    }

    private void renderServerPreview(GuiGraphics graphics) {
        // Shows six 12-pixel rows from the last server preview. These values do not follow unsaved
        // edits until the server sends a new preview.
        int y = this.serverPreviewY - this.scrollOffset;
        this.drawIfVisible(graphics, "Scheduled reference EP:", this.labelX, y, MUTED);
        this.drawIfVisible(graphics, format(this.preview.scheduledReferenceEp()), this.controlX, y, TEXT);
        this.drawIfVisible(graphics, "Active median max EP:", this.labelX, y + 12, MUTED);
        this.drawIfVisible(graphics, format(this.preview.activeMedianEp()), this.controlX, y + 12, TEXT);
        this.drawIfVisible(graphics, "Used reference EP:", this.labelX, y + 24, MUTED);
        this.drawIfVisible(graphics, format(this.preview.usedReferenceEp()), this.controlX, y + 24, TEXT);
        this.drawIfVisible(graphics, "Your max EP:", this.labelX, y + 36, MUTED);
        this.drawIfVisible(graphics, format(this.preview.playerMaxEp()), this.controlX, y + 36, TEXT);
        this.drawIfVisible(graphics, "Your current scale:", this.labelX, y + 48, MUTED);
        this.drawIfVisible(graphics, formatPercent(this.preview.currentPlayerScale()), this.controlX, y + 48, TEXT);
        this.drawIfVisible(graphics, "Scaling enabled:", this.labelX, y + 60, MUTED);
        this.drawIfVisible(graphics, Boolean.toString(this.preview.liveScalingEnabled()), this.controlX, y + 60, TEXT);
    }

    private void renderCurvePreview(GuiGraphics graphics) {
        // Parses the boxes on every frame without showing errors. Invalid input gives an empty
        // rule, which becomes NaN and then "invalid" in red.
        Optional<ScalingRule> maybeRule = this.collectRule(false).map(ScalingRuleData::toRule);
        int y = this.curvePreviewY - this.scrollOffset;
        this.drawIfVisible(graphics, "Ahead of reference", this.labelX, y, MUTED);
        this.drawIfVisible(graphics, "EP gain", this.controlX, y, MUTED);

        // Each value is a fraction above the reference. The player EP is 1000 * (1 + ahead)
        // against a reference of 1000. Example: 0.25 tests 1250 vs 1000 and is labelled "25%
        // ahead", and 19.0 tests 20000, labelled "1900% ahead".
        double[] aheadValues = new double[] {0.0, 0.25, 0.50, 1.0, 2.0, 4.0, 9.0, 19.0};
        for (int i = 0; i < aheadValues.length; i++) {
            double ahead = aheadValues[i];
            double multiplier = maybeRule.map(rule -> EpScalingFormula.multiplier(1000.0 * (1.0 + ahead), 1000.0, rule))
                .orElse(Double.NaN);
            // Rows are 11 pixels apart and start 14 below the heading, so the eighth row sits at y
            // + 91.
            int rowY = y + 14 + i * 11;
            this.drawIfVisible(graphics, formatAhead(ahead) + " ahead", this.labelX, rowY, TEXT);
            this.drawIfVisible(graphics, Double.isFinite(multiplier) ? formatPercent(multiplier) : "invalid", this.controlX, rowY, Double.isFinite(multiplier) ? TEXT : ERROR);
        }
    }

    private void renderPreviewPanels(GuiGraphics graphics) {
        // Each box starts 4 pixels above its text anchor.
        this.drawPreviewBox(graphics, this.serverPreviewY - this.scrollOffset - 4, 78);
        this.drawPreviewBox(graphics, this.curvePreviewY - this.scrollOffset - 4, 104);
    }

    private void drawPreviewBox(GuiGraphics graphics, int y, int boxHeight) {
        int bottom = y + boxHeight;
        // Skips boxes fully outside the content band and clips the rest to it, so a fill never
        // spills over the title or the footer.
        if (bottom < this.contentTop || y > this.contentBottom) {
            return;
        }

        int clippedTop = Math.max(this.contentTop, y);
        int clippedBottom = Math.min(this.contentBottom, bottom);
        graphics.fill(this.labelX - 8, clippedTop, this.panelX + this.panelWidth - 24, clippedBottom, SECTION_FILL);
    }

    private void renderScrollHint(GuiGraphics graphics) {
        int maxScroll = this.maxScroll();
        if (maxScroll <= 0) {
            return;
        }

        // A three-pixel track placed 11 pixels in from the right panel edge.
        int trackX = this.panelX + this.panelWidth - 11;
        graphics.fill(trackX, this.contentTop, trackX + 3, this.contentBottom, 0x55000000);
        int trackHeight = this.contentBottom - this.contentTop;
        // The thumb size matches the visible share of the content, with a minimum of 20. Example:
        // track 166 and content 500 tall give 166 * 166 / 500 = 55. The thumb position then moves
        // linearly with scrollOffset.
        int thumbHeight = Math.max(20, trackHeight * trackHeight / Math.max(trackHeight, this.contentEndY - this.contentTop));
        int thumbY = this.contentTop + (trackHeight - thumbHeight) * this.scrollOffset / maxScroll;
        graphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbHeight, 0xAAFFFFFF);
    }

    /**
     * Invalid input leaves the status showing the validation error and sends nothing. "Saving..."
     * stays until handleSaveResponse replaces it.
     */
    private void save() {
        Optional<ScalingRuleData> rule = this.collectRule(true);
        if (rule.isEmpty()) {
            return;
        }
        this.status = "Saving...";
        this.statusColor = TEXT;
        PacketDistributor.sendToServer(new SaveMathSettingsPayload(rule.get()));
    }

    private void resetDefaults() {
        // The defaults take the current time as their start and mark the form unsaved. Nothing is
        // sent until Save.
        this.applyRuleData(ScalingRuleData.fromRule(ScalingRule.defaults(System.currentTimeMillis())), true);
        this.applyCurrentValuesToWidgets();
        // Set after the widget writes, so it is not erased by markUnsaved.
        this.status = "Defaults loaded locally. Press Save to apply.";
        this.statusColor = TEXT;
    }

    private void refreshPreview() {
        // Only the status changes here. The boxes and the preview keep their values until a reply
        // is applied.
        this.status = "Requesting preview...";
        this.statusColor = TEXT;
        PacketDistributor.sendToServer(new RequestMathScreenPayload());
    }

    /**
     * Checks the boxes in screen order and stops at the first failure. Its message becomes the
     * status when showErrors is set. A parse failure and an out-of-range value share the same
     * message.
     */
    private Optional<ScalingRuleData> collectRule(boolean showErrors) {
        try {
            double harshness = parseDouble(this.harshnessBox, "Harshness must be a number >= 0");
            if (harshness < 0.0) {
                throw new IllegalArgumentException("Harshness must be a number >= 0");
            }

            double exponent = parseDouble(this.exponentBox, "Exponent must be a number > 0");
            if (exponent <= 0.0) {
                throw new IllegalArgumentException("Exponent must be a number > 0");
            }
            double graceZone = parseDouble(this.graceZoneBox, "Grace zone must be a number >= 0");
            if (graceZone < 0.0) {
                throw new IllegalArgumentException("Grace zone must be a number >= 0");
            }
            double scheduledStartEp = parseDouble(this.scheduledStartEpBox, "Scheduled start EP must be > 0");
            if (scheduledStartEp <= 0.0) {
                throw new IllegalArgumentException("Scheduled start EP must be > 0");
            }
            double scheduledGrowthPerDay = parseDouble(this.scheduledGrowthPerDayBox, "Growth per day must be a number >= 0");
            if (scheduledGrowthPerDay < 0.0) {
                throw new IllegalArgumentException("Growth per day must be a number >= 0");
            }
            int activePlayerWindowDays = parseInt(this.activePlayerWindowDaysBox, "Active window days must be a whole number >= 0");
            if (activePlayerWindowDays < 0) {
                throw new IllegalArgumentException("Active window days must be a whole number >= 0");
            }
            int refreshIntervalTicks = parseInt(this.refreshIntervalTicksBox, "Refresh interval must be at least 20 ticks");
            if (refreshIntervalTicks < ScalingRule.MIN_REFRESH_INTERVAL_TICKS) {
                throw new IllegalArgumentException("Refresh interval must be at least 20 ticks");
            }

            // Enabled, reference mode and start time come from fields, not boxes, because they
            // have no text box.
            ScalingRuleData data = new ScalingRuleData(this.enabled, this.referenceMode, harshness, exponent, graceZone, activePlayerWindowDays, scheduledStartEp, scheduledGrowthPerDay, this.scheduledStartEpochMillis, refreshIntervalTicks);
            // The result is discarded. The call is made so that any IllegalArgumentException it
            // raises is reported through the same catch as the field checks.
            data.toRule();
            return Optional.of(data);
        } catch (IllegalArgumentException exception) {
            if (showErrors) {
                this.status = exception.getMessage();
                this.statusColor = ERROR;
            }
            return Optional.empty();
        }
    }

    /**
     * Passing markUnsaved sets the flag without clearing the status, unlike markUnsaved(). Widgets
     * are written only once init has created them.
     */
    private void applyRuleData(ScalingRuleData rule, boolean markUnsaved) {
        this.currentRule = rule;
        this.enabled = rule.enabled();
        this.referenceMode = rule.referenceMode();
        this.scheduledStartEpochMillis = rule.scheduledStartEpochMillis();
        if (markUnsaved) {
            this.unsaved = true;
        }
        if (this.harshnessBox != null) {
            this.applyCurrentValuesToWidgets(rule);
        }
    }

    private void applyCurrentValuesToWidgets() {
        if (this.harshnessBox != null && this.currentRule != null) {
            this.applyCurrentValuesToWidgets(this.currentRule);
        }
    }

    private void applyCurrentValuesToWidgets(ScalingRuleData rule) {
        // Guards every setValue below so none of them reaches markUnsaved through a responder. The
        // two buttons take their labels from fields copied earlier, not from the rule argument.
        this.updatingFields = true;
        this.updateEnabledButton();
        this.updateReferenceModeButton();
        // Curve values always show three decimals, such as 2.0 as "2.000". EP values go through
        // formatNumber, so 5000.0 shows as "5000".
        this.harshnessBox.setValue(formatDecimal(rule.harshness()));
        this.exponentBox.setValue(formatDecimal(rule.exponent()));
        this.graceZoneBox.setValue(formatDecimal(rule.graceZone()));
        this.scheduledStartEpBox.setValue(formatNumber(rule.scheduledStartEp()));
        this.scheduledGrowthPerDayBox.setValue(formatNumber(rule.scheduledGrowthPerDay()));
        this.activePlayerWindowDaysBox.setValue(Integer.toString(rule.activePlayerWindowDays()));
        this.refreshIntervalTicksBox.setValue(Integer.toString(rule.refreshIntervalTicks()));
        this.updatingFields = false;
    }

    /**
     * The fixed order matters because init copies text between old and new boxes by index.
     */
    private EditBox[] numberBoxes() {
        return new EditBox[] {this.harshnessBox, this.exponentBox, this.graceZoneBox, this.scheduledStartEpBox, this.scheduledGrowthPerDayBox, this.activePlayerWindowDaysBox, this.refreshIntervalTicksBox};
    }

    private void updateEnabledButton() {
        if (this.enabledButton != null) {
            this.enabledButton.setMessage(Component.literal(this.enabled ? "Enabled: true" : "Enabled: false"));
        }
    }

    private void updateReferenceModeButton() {
        if (this.referenceModeButton != null) {
            this.referenceModeButton.setMessage(Component.literal(friendlyMode(this.referenceMode)));
        }
    }

    private void markUnsaved() {
        this.unsaved = true;
        // Hides an old save or error message as soon as editing starts again.
        if (!this.status.isEmpty()) {
            this.status = "";
        }
    }

    private int maxScroll() {
        // Example: contentEndY 700 with contentBottom 228 allows 472 pixels of scroll. Content
        // that fits gives 0, which disables scrolling.
        return Math.max(0, this.contentEndY - this.contentBottom);
    }

    private boolean isTextVisible(int y) {
        // Allows 10 pixels above contentTop, so a line half under the top edge still draws.
        return y >= this.contentTop - 10 && y <= this.contentBottom;
    }

    private void drawIfVisible(GuiGraphics graphics, String text, int x, int y, int color) {
        if (this.isTextVisible(y)) {
            graphics.drawString(this.font, text, x, y, color);
        }
    }

    private static double parseDouble(EditBox box, String error) {
        try {
            double value = Double.parseDouble(box.getValue().trim());
            // Double.parseDouble accepts "NaN" and "Infinity", so those are turned into the same
            // error as unparsable text.
            if (!Double.isFinite(value)) {
                throw new NumberFormatException("not finite");
            }
            return value;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(error);
        }
    }

    private static int parseInt(EditBox box, String error) {
        try {
            // Text that is not a whole number, or is out of int range, throws
            // NumberFormatException and is reported with the given message.
            return Integer.parseInt(box.getValue().trim());
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(error);
        }
    }

    private static ReferenceMode nextReferenceMode(ReferenceMode mode) {
        ReferenceMode[] values = ReferenceMode.values();
        // Cycles in declaration order and wraps from the last constant back to the first.
        return values[(mode.ordinal() + 1) % values.length];
    }

    private static String friendlyMode(ReferenceMode mode) {
        // A switch expression over the enum with no default must cover every constant, so adding a
        // constant makes this fail to compile.
        return switch (mode) {
            case MEDIAN_ONLY -> "Median only";
            case SCHEDULED_ONLY -> "Scheduled only";
            case STRICTER_OF_MEDIAN_AND_SCHEDULED -> "Stricter: median or scheduled";
            case SOFTER_OF_MEDIAN_AND_SCHEDULED -> "Softer: median or scheduled";
        };
    }

    private static String readableEpoch(long epochMillis) {
        // Non-positive times show as "invalid", and so does any formatting error.
        if (epochMillis <= 0L) {
            return "invalid";
        }
        try {
            return DATE_FORMATTER.format(Instant.ofEpochMilli(epochMillis));
        } catch (RuntimeException exception) {
            return "invalid";
        }
    }

    private static String format(OptionalDouble value) {
        return value.isPresent() ? formatNumber(value.getAsDouble()) : "unknown";
    }

    private static String formatPercent(OptionalDouble value) {
        return value.isPresent() ? formatPercent(value.getAsDouble()) : "unknown";
    }

    private static String formatPercent(double value) {
        // Takes a fraction, so 0.756 becomes "75.6%".
        return String.format(Locale.ROOT, "%.1f%%", value * 100.0);
    }

    private static String formatAhead(double ahead) {
        return String.format(Locale.ROOT, "%.0f%%", ahead * 100.0);
    }

    private static String formatDecimal(double value) {
        return Double.isFinite(value) ? String.format(Locale.ROOT, "%.3f", value) : "unknown";
    }

    private static String formatNumber(double value) {
        if (!Double.isFinite(value)) {
            return "unknown";
        }
        // Values within 1e-6 of a whole number print as integers. Example: 1500.0000004 gives
        // "1500", and 1500.25 gives "1500.250".
        if (Math.abs(value - Math.rint(value)) < 0.000001) {
            return Long.toString(Math.round(value));
        }
        return String.format(Locale.ROOT, "%.3f", value);
    }

    /**
     * y is the virtual position. Drawing subtracts scrollOffset.
     */
    private record TextLine(String text, int x, int y, int color) {}
}
