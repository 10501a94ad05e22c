/*
 * Keeps a client-side view of the server's anchors. It draws them as a sidebar list with a detail
 * panel for the selected one, and sends every user action (add, rename, remove, teleport, refresh)
 * to the server as an ActionPacket instead of changing the list locally. The list changes only
 * through updateSnapshot, which replaces it wholesale, keeps the selection in range, and plays a
 * sound and posts a chat line when the count grows. Drawing and hit testing are separate: the
 * render methods and the click handlers each recompute the same geometry from StayLayout and fixed
 * offsets, so a geometry change must be made in both. Input goes first to the command palette,
 * then to the create/rename modal, then to the base screen shortcuts, while each draw also
 * advances the modal fade and samples the selected anchor's counts for the activity graph.
 */
package com.evraren.stay.client;

import com.evraren.stay.client.ui.StayLayout;
import com.evraren.stay.client.ui.StayRender;
import com.evraren.stay.client.ui.StayTextInput;
import com.evraren.stay.network.StayNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import org.lwjgl.glfw.GLFW;

public final class StayScreen extends Screen {
    private static final int BLACK = 0xFF000000;
    private static final int SURFACE = 0xFF080808;
    private static final int SURFACE_2 = 0xFF0C0C0C;
    private static final int HOVER = 0xFF111111;
    private static final int SELECTED = 0xFF151515;
    private static final int LINE = 0xFF202020;
    private static final int LINE_LIGHT = 0xFF303030;
    private static final int LINE_BRIGHT = 0xFF454545;
    private static final int WHITE = 0xFFF2F2F2;
    private static final int WHITE_SOFT = 0xFFD0D0D0;
    private static final int GRAY = 0xFF858585;
    private static final int GRAY_MID = 0xFF666666;
    private static final int GRAY_DARK = 0xFF4A4A4A;
    private static final int ACCENT = 0xFF9AB8FF;
    private static final int DANGER = 0xFFE0A0A0;

    /**
     * Latest anchor snapshot, cleared and refilled by updateSnapshot. Positions in this list are
     * what selectedAnchor, rowHover and the row hit tests in the click handler refer to.
     */
    private final List<StayNetwork.SnapshotAnchor> anchors = new ArrayList<>();

    /**
     * Index into anchors, or -1 for none. Every action that reads it first checks 0 <=
     * selectedAnchor < anchors.size(), because a snapshot can shrink the list underneath it.
     */
    private int selectedAnchor = -1;
    /**
     * Capacity shown as "n / max" and checked before the create modal opens. It stays 4 until a
     * snapshot arrives, after which updateSnapshot keeps it at least 1.
     */
    private int maxAnchors = 4;

    /**
     * Four independent inputs. Focus is set by hand in the open, close and click methods rather
     * than tracked as one focused field, and only inputs of the open overlay receive keys.
     */
    private final StayTextInput nameInput = new StayTextInput();
    private final StayTextInput skinInput = new StayTextInput();
    private final StayTextInput renameInput = new StayTextInput();
    private final StayTextInput commandInput = new StayTextInput();

    private StayLayout layout;

    /**
     * Modal open progress from 0 to 1, moved toward 1 or 0 in updateAnimation depending on
     * modalOpen, then eased before use as opacity and slide.
     */
    private float modalAnim = 0.0f;
    private float selectedSlide = 0.0f;
    /**
     * One hover fade value per sidebar row, kept at length max(1, anchors.size()) so renderSidebar
     * can index it by row; the minimum of 1 avoids a zero-length array when the list is empty.
     */
    private float[] rowHover = new float[0];

    private boolean commandPalette = false;
    /**
     * Index into the filtered list from buildPaletteEntries, not into a fixed command table, so it
     * is reset to 0 whenever the query text changes and the filtered positions shift.
     */
    private int commandSelection = 0;
    /**
     * Set by shortcuts whose key also produces a character, so the very next character event is
     * swallowed instead of being typed into the input the shortcut just focused.
     */
    private boolean skipNextChar = false;

    private static final int MODAL_CREATE = 0;
    private static final int MODAL_RENAME = 1;
    private int modalMode = MODAL_CREATE;
    private String toastText = "";
    /**
     * Wall-clock millisecond time at which the current toast disappears; renderToast fades it
     * during the last 300 ms.
     */
    private long toastUntil = 0L;
    private final long headerAnimationStart = System.nanoTime();
    /**
     * Lets the first snapshot fill the list silently; without it the initial load would count as
     * growth and trigger the ding and chat message for an existing anchor.
     */
    private boolean receivedFirstSnapshot = false;
    /**
     * Window of the last 32 activity samples, oldest first. activityHistoryCount grows to 32 and
     * then stays there while entries shift left; at one sample per 180 ms the graph spans about
     * 5.8 seconds.
     */
    private final float[] activityHistory = new float[32];
    private int activityHistoryCount = 0;
    private long lastActivitySample = 0L;
    private int lastActivityTotal = -1;
    /**
     * Time of the previous updateAnimation call, used to turn the gap between draws into an
     * animation step.
     */
    private long lastFrameTime = System.currentTimeMillis();

    public StayScreen() {
        super(Component.m_237113_("Stay"));
    }

    @Override
    protected void m_7856_() {
        // The layout is built here from f_96543_ and f_96544_ and rebuilt on every draw, so click
        // handling has a layout even before the first draw. The refresh asks the server for data;
        // the list itself arrives later through updateSnapshot.
        layout = new StayLayout(f_96543_, f_96544_);
        requestRefresh();
        nameInput.setFocused(false);
        skinInput.setFocused(false);
        renameInput.setFocused(false);
        commandInput.setFocused(false);
        // Sized from whatever list is held when this runs; updateSnapshot resizes it again when
        // the count changes.
        rowHover = new float[Math.max(1, anchors.size())];
    }

    /**
     * Sends a REFRESH action with empty arguments; any resulting list arrives through
     * updateSnapshot, not as a return value here.
     */
    private void requestRefresh() {
        StayNetwork.CHANNEL.sendToServer(new StayNetwork.ActionPacket(StayNetwork.ActionPacket.REFRESH, "", ""));
    }

    /**
     * The only local check is that the trimmed name is non-empty; the skin text may be empty. The
     * modal closes as soon as the packet is sent, and the anchor shows up only when a later
     * snapshot is larger than the previous one.
     */
    private void createAnchor() {
        String name = nameInput.getValue().trim();
        String skin = skinInput.getValue().trim();
        if (name.isEmpty()) {
            showToast("ENTER AN ANCHOR NAME");
            return;
        }
        StayNetwork.CHANNEL.sendToServer(new StayNetwork.ActionPacket(StayNetwork.ActionPacket.ADD, name, skin));
        closeModal();
    }

    /**
     * The packet carries the anchor's internal name as the key and the new name as the value. An
     * empty trimmed name keeps the modal open and shows a toast.
     */
    private void renameSelected() {
        if (selectedAnchor < 0 || selectedAnchor >= anchors.size()) return;
        String newName = renameInput.getValue().trim();
        if (newName.isEmpty()) {
            showToast("ENTER A NEW NAME");
            return;
        }
        StayNetwork.SnapshotAnchor anchor = anchors.get(selectedAnchor);
        StayNetwork.CHANNEL.sendToServer(new StayNetwork.ActionPacket(StayNetwork.ActionPacket.RENAME, anchor.name, newName));
        closeModal();
    }

    /**
     * Removal is requested at once with no confirmation step, and the toast appears at send time;
     * the list row disappears only when the next snapshot arrives.
     */
    private void removeSelected() {
        if (selectedAnchor < 0 || selectedAnchor >= anchors.size()) return;
        StayNetwork.SnapshotAnchor anchor = anchors.get(selectedAnchor);
        StayNetwork.CHANNEL.sendToServer(new StayNetwork.ActionPacket(StayNetwork.ActionPacket.REMOVE, anchor.name, ""));
        showToast("ANCHOR REMOVED");
    }

    /**
     * Sends a TP action keyed by the internal name; the screen stays open and only a toast
     * confirms that the request went out.
     */
    private void teleportSelected() {
        if (selectedAnchor < 0 || selectedAnchor >= anchors.size()) return;
        StayNetwork.SnapshotAnchor anchor = anchors.get(selectedAnchor);
        StayNetwork.CHANNEL.sendToServer(new StayNetwork.ActionPacket(StayNetwork.ActionPacket.TP, anchor.name, ""));
        showToast("TELEPORT REQUEST SENT");
    }

    /**
     * Replaces the whole list, treating null as empty, then repairs dependent state. rowHover is
     * resized, and a selection past the end is pulled back to the last row: selected 3 with 2
     * anchors becomes 1, and with 0 anchors becomes -1.
     */
    public void updateSnapshot(int maxAnchors, List<StayNetwork.SnapshotAnchor> newAnchors) {
        int oldCount = anchors.size();
        List<StayNetwork.SnapshotAnchor> incoming = newAnchors == null ? List.of() : newAnchors;
        anchors.clear();
        anchors.addAll(incoming);
        this.maxAnchors = Math.max(1, maxAnchors);
        if (rowHover.length != Math.max(1, anchors.size())) {
            rowHover = new float[Math.max(1, anchors.size())];
        }
        if (selectedAnchor >= anchors.size()) {
            selectedAnchor = anchors.isEmpty() ? -1 : anchors.size() - 1;
        }

        // On the first snapshot, row 0 is selected if nothing is, and the activity graph is
        // cleared. The method then returns before the growth check.
        if (!receivedFirstSnapshot) {
            receivedFirstSnapshot = true;
            if (selectedAnchor < 0 && !anchors.isEmpty()) selectedAnchor = 0;
            resetActivityHistory();
            return;
        }

        // A larger count is taken as a creation, and the last element is assumed to be the new
        // anchor; going from 2 to 3 anchors announces anchors.get(2). A same-size or smaller
        // snapshot produces no sound or message.
        if (anchors.size() > oldCount) {
            StayNetwork.SnapshotAnchor created = anchors.get(anchors.size() - 1);
            playCreateDing();
            showAnchorCreatedMessage(created);
            if (selectedAnchor < 0) selectedAnchor = anchors.size() - 1;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Animation advances before drawing so this draw uses the new modal progress and activity
        // sample. The layout is rebuilt each call so a size change is picked up without
        // re-initialising.
        updateAnimation();
        layout = new StayLayout(f_96543_, f_96544_);
        // Drawing goes back to front: background, header, sidebar, content, then modal, palette
        // and toast on top. Every StayRender call sits between begin and end.
        StayRender.begin(graphics);
        StayRender.rect(0, 0, f_96543_, f_96544_, BLACK);
        renderBackgroundTexture();
        renderHeader();
        renderSidebar(mouseX, mouseY);
        renderContent(mouseX, mouseY);
        if (isModalOpen()) renderModal(mouseX, mouseY);
        if (commandPalette) renderCommandPalette(mouseX, mouseY);
        renderToast();
        StayRender.end();
    }

    private void renderBackgroundTexture() {
        int step = 48;
        // A faint grid every 48 units, plus two corner marks 18 long inset 12 from the top-left
        // and top-right corners.
        for (int x = 0; x < f_96543_; x += step) StayRender.line(x, 0, x, f_96544_, 1, 0xFF030303);
        for (int y = 0; y < f_96544_; y += step) StayRender.line(0, y, f_96543_, y, 1, 0xFF030303);
        float mark = 18f;
        StayRender.line(12, 12, 12 + mark, 12, 1, LINE);
        StayRender.line(12, 12, 12, 12 + mark, 1, LINE);
        StayRender.line(f_96543_ - 12, 12, f_96543_ - 12 - mark, 12, 1, LINE);
        StayRender.line(f_96543_ - 12, 12, f_96543_ - 12, 12 + mark, 1, LINE);
    }


    private void renderHeader() {
        // Seconds since the screen was created drive a sine bob of ±2.5 units on the title, with a
        // period of 2π/0.85, about 7.4 seconds.
        float elapsed = (System.nanoTime() - headerAnimationStart) / 1_000_000_000f;
        float floatOffset = (float) Math.sin(elapsed * 0.85f) * 2.5f;

        float centerX = f_96543_ / 2f;
        StayRender.centeredText("S T A Y", centerX, layout.headerY + 12 + floatOffset, WHITE);
        float ruleY = layout.headerY + layout.headerHeight;
        StayRender.line(layout.margin, ruleY, f_96543_ - layout.margin, ruleY, 1, LINE);
    }
    /**
     * The three sound helpers differ only in the sound passed and the last float argument: 0.55
     * for ordinary clicks, 0.75 for the create confirm, 1.15 for the creation ding.
     */
    private void playClickSound() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                SoundEvents.f_12490_.m_203334_(),
                1.0F,
                0.55F
        ));
    }

    private void playCreateClickSound() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                SoundEvents.f_12490_.m_203334_(),
                1.0F,
                0.75F
        ));
    }


    private void playCreateDing() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                SoundEvents.f_11871_,
                1.0F,
                1.15F
        ));
    }

    /**
     * Posts a multi-coloured chat line to f_91074_ and does nothing when it is null. The display
     * name falls back to the internal name when blank, and coordinates print as whole numbers, so
     * 10.6 shows as 11.
     */
    private void showAnchorCreatedMessage(StayNetwork.SnapshotAnchor anchor) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        String name = anchor.displayName == null || anchor.displayName.isBlank() ? anchor.name : anchor.displayName;
        String dimension = cleanDimension(anchor.dimension);
        String position = String.format("%.0f, %.0f, %.0f", anchor.x, anchor.y, anchor.z);
        Component message = Component.m_237113_("STAY")
                .m_130938_(style -> style.m_178520_(0x9AB8FF))
                .m_7220_(Component.m_237113_("  \u203a  ")
                        .m_130938_(style -> style.m_178520_(0x555555)))
                .m_7220_(Component.m_237113_("Anchor ")
                        .m_130938_(style -> style.m_178520_(0x999999)))
                .m_7220_(Component.m_237113_("\"" + name + "\"")
                        .m_130938_(style -> style.m_178520_(0xFFFFFF)))
                .m_7220_(Component.m_237113_(" created at ")
                        .m_130938_(style -> style.m_178520_(0x999999)))
                .m_7220_(Component.m_237113_(position)
                        .m_130938_(style -> style.m_178520_(0x9AB8FF)))
                .m_7220_(Component.m_237113_("  (" + dimension + ")")
                        .m_130938_(style -> style.m_178520_(0x777777)));
        minecraft.f_91074_.m_5661_(message, false);
    }


    /**
     * The row geometry here (58-unit rows, a 6-unit gap, and an add button 10 below the last row
     * and 40 tall) is repeated in the click handler. Both must stay in step or clicks land on the
     * wrong row.
     */
    private void renderSidebar(int mouseX, int mouseY) {
        float x = layout.sidebarX;
        float y = layout.sidebarY;
        float w = layout.sidebarWidth;
        float rowHeight = 58f;
        float currentY = y;

        StayRender.text("ANCHORS", x, y - 22, GRAY);
        StayRender.rightText(anchors.size() + " / " + maxAnchors, x + w, y - 22, GRAY_DARK);

        for (int i = 0; i < anchors.size(); i++) {
            StayNetwork.SnapshotAnchor anchor = anchors.get(i);
            boolean selected = selectedAnchor == i;
            boolean hovered = layout.inside(mouseX, mouseY, x, currentY, w, rowHeight);
            float targetHover = hovered ? 1.0f : 0.0f;
            // Each draw moves the hover value 18% of the remaining way to its target, so the
            // highlight eases in and out over several draws; below 0.01 it is not drawn.
            rowHover[i] = approach(rowHover[i], targetHover, 0.18f);
            if (selected) {
                StayRender.rect(x, currentY, w, rowHeight, SELECTED);
            } else if (rowHover[i] > 0.01f) {
                StayRender.rect(x, currentY, w, rowHeight, blendColor(BLACK, HOVER, rowHover[i]));
            }
            if (selected) selectedSlide = approach(selectedSlide, i, 0.20f);

            int statusColor = anchor.active ? ACCENT : GRAY_DARK;
            // Active anchors pulse between 0.3 and 1.0 of the status colour, with a period of 2π ×
            // 0.28 s, about 1.76 s. Idle anchors use the dim colour at full strength.
            float pulse = anchor.active ? 0.65f + 0.35f * (float) Math.sin(System.nanoTime() / 280_000_000.0) : 1.0f;
            StayRender.rect(x, currentY + 14, 2, 28, blendColor(BLACK, statusColor, pulse));
            String name = anchor.displayName == null || anchor.displayName.isBlank() ? anchor.name : anchor.displayName;
            StayRender.text(name, x + 16, currentY + 11, selected ? WHITE : WHITE_SOFT);
            StayRender.text(anchor.active ? "ACTIVE" : "IDLE", x + 16, currentY + 30, anchor.active ? ACCENT : GRAY);
            StayRender.rightText(cleanDimension(anchor.dimension), x + w - 14, currentY + 30, GRAY_DARK);
            if (selected) {
                StayRender.rect(x, currentY + rowHeight - 2, Math.min(42, w * 0.25f), 2, ACCENT);
            }
            currentY += rowHeight + 6;
        }

        float addY = currentY + 10;
        // At capacity the button is drawn as a disabled label, and the click handler applies the
        // same size test to ignore clicks on it.
        boolean canAdd = anchors.size() < maxAnchors;
        boolean hovered = layout.inside(mouseX, mouseY, x, addY, w, 40);
        if (canAdd) {
            if (hovered) StayRender.rect(x, addY, w, 40, HOVER);
            StayRender.border(x, addY, w, 40, 1, hovered ? LINE_BRIGHT : LINE);
            StayRender.text("+  ADD ANCHOR", x + 14, addY + 13, hovered ? WHITE : WHITE_SOFT);
            StayRender.rightText("N", x + w - 14, addY + 13, GRAY_DARK);
        } else {
            StayRender.border(x, addY, w, 40, 1, LINE);
            StayRender.text("LIMIT REACHED", x + 14, addY + 13, GRAY_DARK);
        }
        StayRender.line(layout.dividerX, layout.sidebarY, layout.dividerX, layout.sidebarY + layout.sidebarHeight, 1, LINE);
    }

    private void renderContent(int mouseX, int mouseY) {
        float x = layout.contentX;
        float y = layout.contentY;
        float w = layout.contentWidth;
        // With no valid selection, the detail area shows the empty state and its create button
        // instead.
        if (selectedAnchor < 0 || selectedAnchor >= anchors.size()) {
            renderEmptyState(x, y, w);
            return;
        }
        StayNetwork.SnapshotAnchor anchor = anchors.get(selectedAnchor);
        String title = anchor.displayName == null || anchor.displayName.isBlank() ? anchor.name : anchor.displayName;
        StayRender.text(title, x, y + 6, WHITE);
        // This pulse runs between 0.4 and 1.0 with a period of about 2.64 s, slower than the
        // sidebar's.
        float pulse = 0.70f + 0.30f * (float) Math.sin(System.nanoTime() / 420_000_000.0);
        StayRender.rect(x, y + 31, 5, 5, anchor.active ? blendColor(BLACK, ACCENT, pulse) : GRAY_DARK);
        StayRender.text(anchor.active ? "ACTIVE" : "IDLE", x + 12, y + 27, anchor.active ? ACCENT : GRAY);

        // One-based and zero-padded position in the current list, so index 0 shows "ANCHOR 01". It
        // follows list order, not any stored id.
        StayRender.rightText("ANCHOR " + String.format("%02d", selectedAnchor + 1), x + w, y + 27, GRAY_DARK);

        float ruleY = y + 54;
        StayRender.line(x, ruleY, x + w, ruleY, 1, LINE);

        // Three stat columns of a third of the width each, but never narrower than 120. On a
        // narrow content area, the third column can therefore reach past x + w.
        float columnWidth = Math.max(120, w / 3f);
        float statsY = ruleY + 28;
        renderStat("DIMENSION", cleanDimension(anchor.dimension), x, statsY);
        renderStat("POSITION", formatPosition(anchor), x + columnWidth, statsY);
        renderStat("FORCED CHUNKS", String.valueOf(anchor.forcedChunks), x + columnWidth * 2, statsY);

        float statsY2 = statsY + 64;
        renderStat("HOSTILE", String.valueOf(anchor.hostile), x, statsY2);
        renderStat("PASSIVE", String.valueOf(anchor.passive), x + columnWidth, statsY2);
        renderStat("ENTITIES", String.valueOf(anchor.total), x + columnWidth * 2, statsY2);

        float lowerY = statsY2 + 72;
        renderStatePair("LOADED", anchor.loaded ? "YES" : "NO", x, lowerY, anchor.loaded);
        renderStatePair("TICKING", anchor.ticking ? "YES" : "NO", x + columnWidth, lowerY, anchor.ticking);
        renderStatePair("ITEMS", String.valueOf(anchor.items), x + columnWidth * 2, lowerY, true);

        float graphY = lowerY + 70;
        StayRender.text("ACTIVITY", x, graphY, GRAY);
        StayRender.rightText("ENTITY COUNT", x + w, graphY, GRAY_DARK);
        // The graph is at most 70 tall, and shorter when 18% of the content height is less than
        // 70.
        renderActivityGraph(x, graphY + 20, w, Math.min(70, layout.contentHeight * 0.18f));

        // Action buttons sit 42 above the bottom of the content area at x offsets 0, 124 and 248,
        // each 116 wide and 36 tall. The click handler repeats these exact numbers.
        float buttonY = layout.contentY + layout.contentHeight - 42;
        renderActionButton("TELEPORT", "T", x, buttonY, 116, mouseX, mouseY, false);
        renderActionButton("RENAME", "E", x + 124, buttonY, 116, mouseX, mouseY, false);
        renderActionButton("REMOVE", "DEL", x + 248, buttonY, 116, mouseX, mouseY, true);
        StayRender.rightText("CTRL+K  COMMANDS", x + w, buttonY + 13, GRAY_DARK);
    }

    /**
     * The centre point and button size here (150 by 38, 72 below the text centre) are repeated in
     * the click handler's empty-state branch.
     */
    private void renderEmptyState(float x, float y, float w) {
        float centerX = x + w / 2;
        float centerY = layout.contentY + layout.contentHeight / 2f - 32;
        StayRender.centeredText("NO ANCHORS", centerX, centerY, WHITE);
        StayRender.centeredText("Create an anchor to keep a location active", centerX, centerY + 25, GRAY);
        StayRender.centeredText("while you explore elsewhere.", centerX, centerY + 42, GRAY_DARK);
        float buttonW = 150;
        float buttonH = 38;
        float bx = centerX - buttonW / 2;
        float by = centerY + 72;
        // Mouse position converted from window pixels to screen coordinates
        boolean hovered = layout.inside(Minecraft.m_91087_().f_91067_.m_91589_() * f_96543_ / Math.max(1.0, Minecraft.m_91087_().m_91268_().m_85443_()), Minecraft.m_91087_().f_91067_.m_91594_() * f_96544_ / Math.max(1.0, Minecraft.m_91087_().m_91268_().m_85444_()), bx, by, buttonW, buttonH);
        StayRender.border(bx, by, buttonW, buttonH, 1, hovered ? LINE_BRIGHT : LINE);
        StayRender.centeredText("+  CREATE ANCHOR", centerX, by + 12, hovered ? WHITE : WHITE_SOFT);
    }

    private void renderStat(String label, String value, float x, float y) {
        StayRender.text(label, x, y, GRAY);
        StayRender.text(value, x, y + 19, WHITE_SOFT);
    }

    private void renderStatePair(String label, String value, float x, float y, boolean positive) {
        StayRender.text(label, x, y, GRAY);
        StayRender.text(value, x, y + 18, positive ? ACCENT : GRAY_DARK);
    }

    /**
     * Plots the history as a step line scaled to the largest sample. The scale has a floor of 1,
     * so an all-zero history sits on the baseline instead of dividing by zero. Fewer than two
     * samples show a placeholder instead.
     */
    private void renderActivityGraph(float x, float y, float width, float height) {
        StayRender.rect(x, y, width, height, 0xFF050505);
        StayRender.border(x, y, width, height, 1, LINE);
        if (activityHistoryCount < 2) {
            StayRender.text("COLLECTING ACTIVITY DATA...", x + 12, y + height / 2 - 4, GRAY_DARK);
            return;
        }

        float max = 1.0f;
        for (int i = 0; i < activityHistoryCount; i++) max = Math.max(max, activityHistory[i]);
        float innerX = x + 8;
        float innerY = y + 8;
        float innerW = width - 16;
        float innerH = height - 16;

        // Sample i sits at fraction i/(count-1) of the inner width, so with 3 samples the points
        // fall at 0, 0.5 and 1. Each segment is drawn horizontal, vertical, horizontal, changing
        // level halfway between samples.
        for (int i = 1; i < activityHistoryCount; i++) {
            float p0 = (float) (i - 1) / (activityHistoryCount - 1);
            float p1 = (float) i / (activityHistoryCount - 1);
            float v0 = activityHistory[i - 1] / max;
            float v1 = activityHistory[i] / max;
            float x0 = innerX + innerW * p0;
            float x1 = innerX + innerW * p1;
            float y0 = innerY + innerH * (1.0f - v0);
            float y1 = innerY + innerH * (1.0f - v1);

            float midX = x0 + (x1 - x0) * 0.5f;
            StayRender.line(x0, y0, midX, y0, 1, ACCENT);
            StayRender.line(midX, y0, midX, y1, 1, ACCENT);
            StayRender.line(midX, y1, x1, y1, 1, ACCENT);
        }
    }

    /**
     * Danger buttons get a reddish fill and a red border and label on hover, but stay neutral when
     * not hovered.
     */
    private void renderActionButton(String label, String shortcut, float x, float y, float width, int mouseX, int mouseY, boolean danger) {
        boolean hovered = layout.inside(mouseX, mouseY, x, y, width, 36);
        if (hovered) StayRender.rect(x, y, width, 36, danger ? 0xFF160D0D : HOVER);
        StayRender.border(x, y, width, 36, 1, danger ? (hovered ? DANGER : LINE) : (hovered ? LINE_BRIGHT : LINE));
        StayRender.text(label, x + 12, y + 11, danger && hovered ? DANGER : (hovered ? WHITE : WHITE_SOFT));
        StayRender.rightText(shortcut, x + width - 12, y + 11, danger && hovered ? DANGER : GRAY_DARK);
    }

    private boolean isModalOpen() {
        return modalOpen;
    }

    /**
     * Single flag for the create/rename modal; modalMode picks which form it shows, and the
     * palette refuses to open while it is set.
     */
    private boolean modalOpen = false;

    /**
     * The panel keeps drawing while modalAnim fades out after closing. Eased progress sets the
     * backdrop alpha (up to 168 of 255) and an upward slide of up to 18 units: progress 0.5 eases
     * to 0.875, giving alpha 147 and an offset of 2.25.
     */
    private void renderModal(int mouseX, int mouseY) {
        float alpha = easeOutCubic(modalAnim);
        if (alpha <= 0.0f) return;
        int overlayAlpha = clampInt((int) (168 * alpha), 0, 255);
        StayRender.rect(0, 0, f_96543_, f_96544_, overlayAlpha << 24);
        float panelWidth = Math.min(480f, f_96543_ - 40f);
        // The create panel is taller because it holds two fields; handleModalClick repeats both
        // heights.
        float panelHeight = modalMode == MODAL_CREATE ? 316f : 224f;
        float panelX = (f_96543_ - panelWidth) / 2;
        float targetY = (f_96544_ - panelHeight) / 2;
        float panelY = targetY + (1.0f - alpha) * 18;
        StayRender.rect(panelX, panelY, panelWidth, panelHeight, SURFACE);
        StayRender.border(panelX, panelY, panelWidth, panelHeight, 1, LINE_LIGHT);
        StayRender.rect(panelX, panelY, 54, 2, ACCENT);

        String title = modalMode == MODAL_CREATE ? "NEW ANCHOR" : "RENAME ANCHOR";
        String subtitle = modalMode == MODAL_CREATE ? "Create a stationary player anchor." : "Change the display name of this anchor.";
        StayRender.text(title, panelX + 24, panelY + 24, WHITE);
        StayRender.text(subtitle, panelX + 24, panelY + 45, GRAY);
        float fieldX = panelX + 24;
        float fieldWidth = panelWidth - 48;
        if (modalMode == MODAL_CREATE) {
            float nameY = panelY + 82;
            StayRender.text("NAME", fieldX, nameY, GRAY);
            // Each label sits 82 below the panel top with its input box 17 below it, and the
            // second pair is 66 lower. handleModalClick hard-codes the resulting offsets 99 and
            // 165.
            renderInput(nameInput, fieldX, nameY + 17, fieldWidth, mouseX, mouseY, "anchor_name");
            float skinY = nameY + 66;
            StayRender.text("SKIN / PLAYER NAME", fieldX, skinY, GRAY);
            renderInput(skinInput, fieldX, skinY + 17, fieldWidth, mouseX, mouseY, "optional player name");
        } else {
            float nameY = panelY + 82;
            StayRender.text("NEW NAME", fieldX, nameY, GRAY);
            renderInput(renameInput, fieldX, nameY + 17, fieldWidth, mouseX, mouseY, "new anchor name");
        }



        float buttonY = panelY + panelHeight - 50;
        float buttonWidth = 104;
        float gap = 8;
        // Both buttons are right-aligned, cancel first: each is 104 wide, with an 8 gap and a 24
        // inset from the panel's right edge.
        float cancelX = panelX + panelWidth - buttonWidth * 2 - gap - 24;
        boolean cancelHovered = layout.inside(mouseX, mouseY, cancelX, buttonY, buttonWidth, 36);
        if (cancelHovered) StayRender.rect(cancelX, buttonY, buttonWidth, 36, HOVER);
        StayRender.border(cancelX, buttonY, buttonWidth, 36, 1, cancelHovered ? LINE_BRIGHT : LINE);
        StayRender.text("CANCEL", cancelX + 19, buttonY + 11, cancelHovered ? WHITE : WHITE_SOFT);
        float actionX = cancelX + buttonWidth + gap;
        boolean actionHovered = layout.inside(mouseX, mouseY, actionX, buttonY, buttonWidth, 36);
        if (actionHovered) StayRender.rect(actionX, buttonY, buttonWidth, 36, WHITE);
        StayRender.border(actionX, buttonY, buttonWidth, 36, 1, WHITE);
        StayRender.text(modalMode == MODAL_CREATE ? "CREATE" : "SAVE", actionX + 19, buttonY + 11, actionHovered ? BLACK : WHITE);
    }

    /**
     * The placeholder shows only when the field is empty and unfocused. The cursor x is the
     * rendered width of the text before the cursor, with the index clamped to the text length so
     * an index past the end cannot break substring.
     */
    private void renderInput(StayTextInput input, float x, float y, float width, int mouseX, int mouseY, String placeholder) {
        boolean focused = input.isFocused();
        boolean hovered = layout.inside(mouseX, mouseY, x, y, width, 38);
        StayRender.rect(x, y, width, 38, focused ? SURFACE_2 : BLACK);
        StayRender.border(x, y, width, 38, 1, focused ? ACCENT : (hovered ? LINE_LIGHT : LINE));
        String value = input.getValue();
        if (value.isEmpty() && !focused) StayRender.text(placeholder, x + 12, y + 12, GRAY_DARK);
        else StayRender.text(value, x + 12, y + 12, WHITE_SOFT);
        if (focused && input.shouldRenderCursor()) {
            int cursor = input.getCursor();
            String before = value.substring(0, Math.min(cursor, value.length()));
            float cursorX = x + 12 + StayRender.textWidth(before);
            StayRender.rect(cursorX, y + 8, 1, 20, WHITE);
        }
    }

    /**
     * Panel height grows 42 per matching entry from a base of 110, capped at 380, so 5 entries
     * give 320 and 2 give 194; the top stays at least 28 from the screen edge.
     * handleCommandPaletteClick recomputes the same numbers.
     */
    private void renderCommandPalette(int mouseX, int mouseY) {
        float alpha = easeOutCubic(modalAnim);
        if (alpha <= 0.0f) alpha = 1.0f;
        StayRender.rect(0, 0, f_96543_, f_96544_, 0x99000000);
        float panelWidth = Math.min(560f, f_96543_ - 36f);
        float panelHeight = Math.min(380, 110 + filteredCommandCount() * 42f);
        float panelX = (f_96543_ - panelWidth) / 2;
        float panelY = Math.max(28, (f_96544_ - panelHeight) / 2);
        StayRender.rect(panelX, panelY, panelWidth, panelHeight, SURFACE);
        StayRender.border(panelX, panelY, panelWidth, panelHeight, 1, LINE_LIGHT);
        StayRender.text("COMMAND PALETTE", panelX + 20, panelY + 17, GRAY);
        renderInput(commandInput, panelX + 20, panelY + 34, panelWidth - 40, mouseX, mouseY, "Search commands...");
        // Rebuilt from the current query on every draw, so rows always reflect what has been typed
        // so far.
        List<PaletteEntry> entries = buildPaletteEntries();
        float rowY = panelY + 82;
        for (int i = 0; i < entries.size(); i++) {
            PaletteEntry entry = entries.get(i);
            boolean selected = i == commandSelection;
            if (selected) {
                StayRender.rect(panelX + 12, rowY - 4, panelWidth - 24, 36, HOVER);
                StayRender.rect(panelX + 12, rowY - 4, 2, 36, ACCENT);
            }
            StayRender.text(entry.label, panelX + 26, rowY + 7, selected ? WHITE : WHITE_SOFT);
            StayRender.rightText(entry.shortcut, panelX + panelWidth - 26, rowY + 7, GRAY_DARK);
            rowY += 42;
        }
        StayRender.text("↑ ↓  SELECT     ENTER  RUN     ESC  CLOSE", panelX + 20, panelY + panelHeight - 22, GRAY_DARK);
    }

    /**
     * One palette row. action is the numeric code that runPaletteSelection switches on, from 1 to
     * 5.
     */
    private static final class PaletteEntry {
        final String label;
        final String shortcut;
        final int action;

        PaletteEntry(String label, String shortcut, int action) {
            this.label = label;
            this.shortcut = shortcut;
            this.action = action;
        }
    }

    /**
     * Filtering is a case-insensitive substring match on label or shortcut, so "del" keeps only
     * Remove Anchor, through its shortcut. Commands that need a selection are listed only while
     * selectedAnchor is valid, so row positions also depend on the selection.
     */
    private List<PaletteEntry> buildPaletteEntries() {
        String query = commandInput.getValue().trim().toLowerCase();
        List<PaletteEntry> result = new ArrayList<>();
        addPalette(result, query, "Create Anchor", "N", 1);
        addPalette(result, query, "Refresh Anchors", "R", 2);
        if (selectedAnchor >= 0 && selectedAnchor < anchors.size()) {
            addPalette(result, query, "Teleport to Anchor", "T", 3);
            addPalette(result, query, "Rename Anchor", "E", 4);
            addPalette(result, query, "Remove Anchor", "DEL", 5);
        }
        return result;
    }

    private void addPalette(List<PaletteEntry> result, String query, String label, String shortcut, int action) {
        if (query.isEmpty() || label.toLowerCase().contains(query) || shortcut.toLowerCase().contains(query)) {
            result.add(new PaletteEntry(label, shortcut, action));
        }
    }

    /**
     * Rebuilds the filtered list just to count it; used for panel height in both drawing and hit
     * testing.
     */
    private int filteredCommandCount() {
        return buildPaletteEntries().size();
    }

    /**
     * The selection is re-clamped because the list may have shrunk since it was chosen. The
     * palette closes before the action runs, leaving openCreateModal or openRenameModal to set up
     * the modal and its own focus.
     */
    private void runPaletteSelection() {
        List<PaletteEntry> entries = buildPaletteEntries();
        if (entries.isEmpty()) return;
        commandSelection = clampInt(commandSelection, 0, entries.size() - 1);
        int action = entries.get(commandSelection).action;
        playClickSound();
        closeCommandPalette();
        switch (action) {
            case 1:
                // Repeats the capacity check used by the sidebar button and the N key.
                if (anchors.size() < maxAnchors) openCreateModal();
                else showToast("ANCHOR LIMIT REACHED");
                break;
            case 2:
                requestRefresh();
                showToast("REFRESH REQUEST SENT");
                break;
            case 3:
                teleportSelected();
                break;
            case 4:
                openRenameModal();
                break;
            case 5:
                removeSelected();
                break;
            default:
                break;
        }
    }

    /**
     * Refuses to open over the modal so that only one overlay takes input. The query starts empty
     * with row 0 selected.
     */
    private void openCommandPalette() {
        if (modalOpen) return;
        commandPalette = true;
        commandSelection = 0;
        modalAnim = Math.max(modalAnim, 0.0f);
        commandInput.clear();
        commandInput.setFocused(true);
        playClickSound();
    }

    private void closeCommandPalette() {
        commandPalette = false;
        commandInput.setFocused(false);
    }

    /**
     * Replaces any toast already showing; the new one lasts 1.8 seconds.
     */
    private void showToast(String message) {
        toastText = message;
        toastUntil = System.currentTimeMillis() + 1800L;
    }

    private void renderToast() {
        if (toastText == null || toastText.isEmpty()) return;
        long remaining = toastUntil - System.currentTimeMillis();
        if (remaining <= 0) return;
        // Full opacity until the last 300 ms, then a linear fade. With 150 ms left, alpha is 0.5,
        // so the background alpha byte is (int)(225 × 0.5) = 112 over the fixed dark colour.
        float alpha = remaining < 300 ? remaining / 300f : 1.0f;
        float width = StayRender.textWidth(toastText) + 30;
        float x = f_96543_ / 2f - width / 2f;
        float y = f_96544_ - 58;
        int bg = (int) (225 * alpha) << 24 | 0x080808;
        StayRender.rect(x, y, width, 32, bg);
        StayRender.border(x, y, width, 32, 1, LINE_LIGHT);
        StayRender.rect(x, y, 2, 32, ACCENT);
        StayRender.text(toastText, x + 14, y + 10, WHITE_SOFT);
    }

    private void updateAnimation() {
        long now = System.currentTimeMillis();
        // The gap is clamped to 0–50 ms so a stall or a clock step backwards cannot jump or
        // reverse the animation. Progress moves delta/120 per call, so a full fade takes about 120
        // ms of draw time, and one long stall advances it at most 50/120, about 0.42.
        long delta = Math.max(0, Math.min(50, now - lastFrameTime));
        lastFrameTime = now;
        float speed = delta / 120f;
        if (modalOpen) modalAnim = Math.min(1.0f, modalAnim + speed);
        else modalAnim = Math.max(0.0f, modalAnim - speed);
        updateActivityHistory(now);
    }

    /**
     * Samples at most once every 180 ms, and only with a valid selection. The score adds weighted
     * hostiles and items to the total: total 10, hostile 4, items 20 gives 10 + 1.4 + 3 = 14.4.
     * Once 32 samples exist, the oldest is shifted out to make room.
     */
    private void updateActivityHistory(long now) {
        if (selectedAnchor < 0 || selectedAnchor >= anchors.size()) return;
        if (now - lastActivitySample < 180) return;
        lastActivitySample = now;
        StayNetwork.SnapshotAnchor anchor = anchors.get(selectedAnchor);
        if (lastActivityTotal < 0) lastActivityTotal = anchor.total;

        float value = Math.max(0.0f, anchor.total + anchor.hostile * 0.35f + anchor.items * 0.15f);
        if (activityHistoryCount < activityHistory.length) {
            activityHistory[activityHistoryCount++] = value;
        } else {
            System.arraycopy(activityHistory, 1, activityHistory, 0, activityHistory.length - 1);
            activityHistory[activityHistory.length - 1] = value;
        }
        lastActivityTotal = anchor.total;
    }

    /**
     * Called on every selection change and on the first snapshot so the graph never mixes samples
     * from two anchors. Zeroing lastActivitySample lets the next draw sample at once.
     */
    private void resetActivityHistory() {
        activityHistoryCount = 0;
        lastActivitySample = 0L;
        lastActivityTotal = -1;
        for (int i = 0; i < activityHistory.length; i++) activityHistory[i] = 0.0f;
    }

    /**
     * Clears all three modal inputs, then focuses only the name field. modalAnim restarts at 0 so
     * the open animation always plays from the start.
     */
    private void openCreateModal() {
        playClickSound();
        modalOpen = true;
        modalMode = MODAL_CREATE;
        modalAnim = 0.0f;
        nameInput.clear();
        skinInput.clear();
        renameInput.clear();
        nameInput.setFocused(false);
        skinInput.setFocused(false);
        renameInput.setFocused(false);
        nameInput.setFocused(true);
    }

    /**
     * Returns silently with no valid selection. The field starts empty rather than holding the
     * current name.
     */
    private void openRenameModal() {
        if (selectedAnchor < 0 || selectedAnchor >= anchors.size()) return;
        playClickSound();
        modalOpen = true;
        modalMode = MODAL_RENAME;
        modalAnim = 0.0f;
        nameInput.setFocused(false);
        skinInput.setFocused(false);
        renameInput.clear();
        renameInput.setFocused(true);
    }

    /**
     * modalAnim is left as is so renderModal can fade the panel out. Typed text is kept until the
     * next open clears it.
     */
    private void closeModal() {
        modalOpen = false;
        nameInput.setFocused(false);
        skinInput.setFocused(false);
        renameInput.setFocused(false);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled; other buttons return false. While an overlay is open, its
        // handler takes the click and the base screen never sees it.
        if (button != 0) return false;
        if (commandPalette) return handleCommandPaletteClick(mouseX, mouseY);
        if (modalOpen) return handleModalClick(mouseX, mouseY);

        float x = layout.sidebarX;
        float y = layout.sidebarY;
        float w = layout.sidebarWidth;
        float rowHeight = 58f;
        float currentY = y;
        // Walks the rows with the same 58 + 6 stride as renderSidebar. Choosing a different row
        // resets the activity graph; clicking the row already selected changes nothing.
        for (int i = 0; i < anchors.size(); i++) {
            if (layout.inside(mouseX, mouseY, x, currentY, w, rowHeight)) {
                if (selectedAnchor != i) {
                    playClickSound();
                    resetActivityHistory();
                }
                selectedAnchor = i;
                return true;
            }
            currentY += rowHeight + 6;
        }
        float addY = currentY + 10;
        if (anchors.size() < maxAnchors && layout.inside(mouseX, mouseY, x, addY, w, 40)) {
            openCreateModal();
            return true;
        }
        if (selectedAnchor >= 0 && selectedAnchor < anchors.size()) {
            float contentX = layout.contentX;
            float buttonY = layout.contentY + layout.contentHeight - 42;
            if (layout.inside(mouseX, mouseY, contentX, buttonY, 116, 36)) {
                playClickSound();
                teleportSelected();
                return true;
            }
            if (layout.inside(mouseX, mouseY, contentX + 124, buttonY, 116, 36)) {
                openRenameModal();
                return true;
            }
            if (layout.inside(mouseX, mouseY, contentX + 248, buttonY, 116, 36)) {
                playClickSound();
                removeSelected();
                return true;
            }
        } else if (layout.inside(mouseX, mouseY, layout.contentX + layout.contentWidth / 2 - 75, layout.contentY + layout.contentHeight / 2f - 32 + 72, 150, 38)) {
            openCreateModal();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Uses the panel's resting position, without the slide offset renderModal applies while the
     * modal animates. Every click returns true, including clicks outside the panel, so none reach
     * the screen below.
     */
    private boolean handleModalClick(double mouseX, double mouseY) {
        float panelWidth = Math.min(480f, f_96543_ - 40f);
        float panelHeight = modalMode == MODAL_CREATE ? 316f : 224f;
        float panelX = (f_96543_ - panelWidth) / 2;
        float panelY = (f_96544_ - panelHeight) / 2;
        float fieldX = panelX + 24;
        float fieldWidth = panelWidth - 48;
        if (modalMode == MODAL_CREATE) {
            // 99 is the label offset 82 plus 17, and 165 below is 82 + 66 + 17. Focusing one
            // create field explicitly unfocuses the other.
            float nameY = panelY + 99;
            if (layout.inside(mouseX, mouseY, fieldX, nameY, fieldWidth, 38)) {
                nameInput.setFocused(true);
                skinInput.setFocused(false);
                return true;
            }
            float skinY = panelY + 165;
            if (layout.inside(mouseX, mouseY, fieldX, skinY, fieldWidth, 38)) {
                skinInput.setFocused(true);
                nameInput.setFocused(false);
                return true;
            }
        } else {
            float renameY = panelY + 99;
            if (layout.inside(mouseX, mouseY, fieldX, renameY, fieldWidth, 38)) {
                renameInput.setFocused(true);
                return true;
            }
        }
        float buttonY = panelY + panelHeight - 50;
        float buttonWidth = 104;
        float gap = 8;
        float cancelX = panelX + panelWidth - buttonWidth * 2 - gap - 24;
        float actionX = cancelX + buttonWidth + gap;
        if (layout.inside(mouseX, mouseY, cancelX, buttonY, buttonWidth, 36)) {
            playClickSound();
            closeModal();
            return true;
        }
        if (layout.inside(mouseX, mouseY, actionX, buttonY, buttonWidth, 36)) {
            if (modalMode == MODAL_CREATE) {
                playCreateClickSound();
                createAnchor();
            } else {
                playClickSound();
                renameSelected();
            }
            return true;
        }
        return true;
    }

    /**
     * Geometry mirrors renderCommandPalette. Clicking a row selects and runs it in one step, and
     * clicks anywhere else are consumed.
     */
    private boolean handleCommandPaletteClick(double mouseX, double mouseY) {
        float panelWidth = Math.min(560f, f_96543_ - 36f);
        float panelHeight = Math.min(380, 110 + filteredCommandCount() * 42f);
        float panelX = (f_96543_ - panelWidth) / 2;
        float panelY = Math.max(28, (f_96544_ - panelHeight) / 2);
        if (layout.inside(mouseX, mouseY, panelX + 20, panelY + 34, panelWidth - 40, 38)) {
            commandInput.setFocused(true);
            return true;
        }
        List<PaletteEntry> entries = buildPaletteEntries();
        float rowY = panelY + 82;
        for (int i = 0; i < entries.size(); i++) {
            if (layout.inside(mouseX, mouseY, panelX + 12, rowY - 4, panelWidth - 24, 36)) {
                commandSelection = i;
                runPaletteSelection();
                return true;
            }
            rowY += 42;
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Cleared first so a flag left by an earlier key never swallows an unrelated character.
        skipNextChar = false;
        // The palette consumes every key. Up and Down clamp to the filtered list, and any edit
        // accepted by commandInput resets the selection to row 0.
        if (commandPalette) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                playClickSound();
                closeCommandPalette();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_UP) {
                commandSelection = Math.max(0, commandSelection - 1);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DOWN) {
                int max = Math.max(0, buildPaletteEntries().size() - 1);
                commandSelection = Math.min(max, commandSelection + 1);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                runPaletteSelection();
                return true;
            }
            if (commandInput.keyPressed(keyCode, scanCode, modifiers)) {
                commandSelection = 0;
                return true;
            }
            return true;
        }

        if (modalOpen) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                playClickSound();
                closeModal();
                return true;
            }
            // Tab toggles between the two create fields and lands on name when neither is focused;
            // in rename mode it only refocuses the single field.
            if (keyCode == GLFW.GLFW_KEY_TAB) {
                playClickSound();
                if (modalMode == MODAL_RENAME) {
                    renameInput.setFocused(true);
                } else if (nameInput.isFocused()) {
                    nameInput.setFocused(false);
                    skinInput.setFocused(true);
                } else {
                    skinInput.setFocused(false);
                    nameInput.setFocused(true);
                }
                return true;
            }
            // Enter submits the open form the same way the action button does, sound included.
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                if (modalMode == MODAL_CREATE) {
                    playCreateClickSound();
                    createAnchor();
                } else {
                    playClickSound();
                    renameSelected();
                }
                return true;
            }
            if (modalMode == MODAL_CREATE) {
                if (nameInput.isFocused() && nameInput.keyPressed(keyCode, scanCode, modifiers)) return true;
                if (skinInput.isFocused() && skinInput.keyPressed(keyCode, scanCode, modifiers)) return true;
            } else {
                if (renameInput.isFocused() && renameInput.keyPressed(keyCode, scanCode, modifiers)) return true;
            }
            // Keys the focused input does not handle are still consumed, so base-screen shortcuts
            // such as R or Delete do not fire while the modal is open.
            return true;
        }

        // Escape with no overlay goes to m_7379_; with an overlay open, the branches above close
        // that overlay instead.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_K && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
            openCommandPalette();
            return true;
        }

        // Slash and N focus an input as they open their overlay, so skipNextChar keeps the same
        // keystroke's character out of that input. Ctrl+K does not set it.
        if (keyCode == GLFW.GLFW_KEY_SLASH) {
            openCommandPalette();
            skipNextChar = true;
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_N) {
            if (anchors.size() < maxAnchors) openCreateModal();
            else showToast("ANCHOR LIMIT REACHED");
            skipNextChar = true;
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_F5 || keyCode == GLFW.GLFW_KEY_R) {
            requestRefresh();
            showToast("REFRESH REQUEST SENT");
            playClickSound();
            return true;
        }
        // Selection shortcuts, all requiring a valid selection. Up and Down clamp at the ends but
        // still reset the history and click there. Backspace acts like Delete and removes the
        // selected anchor at once, and Enter sends a refresh.
        if (selectedAnchor >= 0 && selectedAnchor < anchors.size()) {
            if (keyCode == GLFW.GLFW_KEY_UP) {
                selectedAnchor = Math.max(0, selectedAnchor - 1);
                resetActivityHistory();
                playClickSound();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DOWN) {
                selectedAnchor = Math.min(anchors.size() - 1, selectedAnchor + 1);
                resetActivityHistory();
                playClickSound();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_T) {
                playClickSound();
                teleportSelected();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_E) {
                openRenameModal();
                skipNextChar = true;
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DELETE || keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                playClickSound();
                removeSelected();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                requestRefresh();
                showToast("ANCHOR REFRESHED");
                playClickSound();
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Consumes exactly one character after a flagged shortcut, then clears the flag.
        if (skipNextChar) {
            skipNextChar = false;
            return true;
        }
        // While an overlay is open, every character is consumed whether or not an input accepts
        // it; a change to the palette query resets the selection.
        if (commandPalette) {
            if (commandInput.charTyped(codePoint, modifiers)) {
                commandSelection = 0;
                return true;
            }
            return true;
        }
        if (modalOpen) {
            if (modalMode == MODAL_CREATE) {
                if (nameInput.isFocused() && nameInput.charTyped(codePoint, modifiers)) return true;
                if (skinInput.isFocused() && skinInput.charTyped(codePoint, modifiers)) return true;
            } else {
                if (renameInput.isFocused() && renameInput.charTyped(codePoint, modifiers)) return true;
            }
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        return true;
    }

    /**
     * Keeps the part after the last colon, upper-cased, so "mod:deep_caves" gives "DEEP_CAVES". A
     * value with no colon is upper-cased whole, one ending in a colon is kept whole ("abc:" gives
     * "ABC:"), and null or blank gives "UNKNOWN".
     */
    private String cleanDimension(String dimension) {
        if (dimension == null || dimension.isBlank()) return "UNKNOWN";
        int index = dimension.lastIndexOf(':');
        if (index >= 0 && index + 1 < dimension.length()) return dimension.substring(index + 1).toUpperCase();
        return dimension.toUpperCase();
    }

    /**
     * Whole-number coordinates separated by two spaces. String.format rounds rather than
     * truncates, so 12.7 prints as 13.
     */
    private String formatPosition(StayNetwork.SnapshotAnchor anchor) {
        return String.format("%.0f  %.0f  %.0f", anchor.x, anchor.y, anchor.z);
    }


    /**
     * Moves a fixed fraction of the remaining distance per call: current 0, target 1, amount 0.18
     * gives 0.18, then 0.3276. amount is capped at 1 so the result never overshoots.
     */
    private static float approach(float current, float target, float amount) {
        return current + (target - current) * Math.min(1.0f, amount);
    }

    /**
     * Computes 1 − (1 − v)³, which starts fast and finishes slowly; 0.5 maps to 0.875. Meant for v
     * in 0..1.
     */
    private static float easeOutCubic(float value) {
        float inverse = 1.0f - value;
        return 1.0f - inverse * inverse * inverse;
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Mixes two RGB colours linearly per channel, with amount clamped to 0..1. Input alpha is
     * ignored and the result is always opaque. A red channel from 0 to 200 at 0.25 gives 50, and
     * each channel is truncated by the int cast.
     */
    private static int blendColor(int from, int to, float amount) {
        amount = Math.max(0, Math.min(1, amount));
        int fr = (from >> 16) & 0xff;
        int fg = (from >> 8) & 0xff;
        int fb = from & 0xff;
        int tr = (to >> 16) & 0xff;
        int tg = (to >> 8) & 0xff;
        int tb = to & 0xff;
        int r = (int) (fr + (tr - fr) * amount);
        int g = (int) (fg + (tg - fg) * amount);
        int b = (int) (fb + (tb - fb) * amount);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
