package com.evraren.stay.client.ui;

/**
 * The Stay screen's regions for a given screen size: a header across the top, the anchor list on
 * the left, a divider, and the detail pane on the right. Sized to fit from 854 x 480 up.
 */
public final class StayLayout {
    public final float margin;
    public final float headerY;
    public final float headerHeight;
    public final float sidebarX;
    public final float sidebarY;
    public final float sidebarWidth;
    public final float sidebarHeight;
    public final float dividerX;
    public final float contentX;
    public final float contentY;
    public final float contentWidth;
    public final float contentHeight;

    public StayLayout(int width, int height) {
        // Vertical spacing grows with the height: 8 at 480, up to 24 on tall screens. The detail
        // pane needs 420 pixels and a gap (stats and graph down to 378, action buttons in the last 42).
        float gap = Math.max(8, Math.min(24, (height - 480) / 10f + 8));
        margin = Math.round(Math.max(16, Math.min(40, width / 40f)));
        headerY = gap;
        headerHeight = 28;
        contentY = headerY + headerHeight + gap;
        contentHeight = height - contentY - gap;
        // The "ANCHORS" label sits 22 above the list, level with the detail pane's title.
        sidebarX = margin;
        sidebarY = contentY + 28;
        sidebarWidth = Math.round(Math.max(200, Math.min(300, width * 0.26f)));
        sidebarHeight = contentY + contentHeight - sidebarY;
        dividerX = sidebarX + sidebarWidth + margin;
        contentX = dividerX + margin;
        contentWidth = width - margin - contentX;
    }

    public boolean inside(double mouseX, double mouseY, float x, float y, float w, float h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }
}
