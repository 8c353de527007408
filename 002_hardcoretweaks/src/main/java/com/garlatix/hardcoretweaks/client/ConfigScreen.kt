/*
 * Draws a scrollable settings panel and edits the shared Config object in place as rows are
 * clicked. Drawing and hit-testing use one vertical layout: an 18 px heading, rows ROW_H tall, and
 * 4 px, a divider and 8 px between sections. Because of that, extractRenderState, mouseClicked and
 * mouseScrolled must change together. Each frame redraws the rows at the scroll offset and
 * rebuilds the tooltip areas, and clicks map back through the same offset. Any change sets dirty,
 * which decides whether Save writes the file and whether Cancel reloads it; both return to
 * parentScreen.
 */
package com.garlatix.hardcoretweaks.client

import com.garlatix.hardcoretweaks.Config
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent

class ConfigScreen(private val parentScreen: Screen?) :
    Screen(Component.translatable("screen.hardcoretweaks.config.title")) {

    /**
     * tr passes its extra arguments on as translation arguments; cfg only adds the
     * screen.hardcoretweaks.config. prefix to the key.
     */
    private fun tr(key: String, vararg a: Any): MutableComponent = Component.translatable(key, *a)
    private fun cfg(key: String): MutableComponent = tr("screen.hardcoretweaks.config.$key")

    /**
     * Set by every click on a row's action, and cleared only by Save; while it is true, the save
     * button shows the save_dirty label.
     */
    private var dirty = false

    // ── Layout constants ──────────────────────────────────────────────────────

    private val W = 320           // panel width
    private val ROW_H = 26        // row height

    // ── State ─────────────────────────────────────────────────────────────────

    private var offset = 0.0
    /**
     * Set in initWidgets from the height at that time (top 30, bottom height - 36), so both stay 0
     * until the first render.
     */
    private var panelTop = 0
    private var panelBottom = 0
    /**
     * Hover areas in screen coordinates, rebuilt each frame because row y values move with the
     * scroll; the first match in list order wins.
     */
    private val tooltips = mutableListOf<Tip>()

    // ── Colours ───────────────────────────────────────────────────────────────

    private val bg      = -535687650
    private val accent  = -7307009
    private val onC     = -11613728
    private val btnC    = -12698020
    private val text    = -986881
    private val dim     = -6250304
    private val warn    = -12192

    // ── Widget init ───────────────────────────────────────────────────────────

    private var initialized = false
    private var saveButton: Button? = null

    /**
     * Each init, such as after a resize, clears the widgets, so they are placed again on the next
     * render with the new size.
     */
    override fun init() { initialized = false }

    /**
     * Runs from the render call, once per init, because width and height are needed for
     * placement. The flag stops the buttons being added again every frame.
     */
    private fun initWidgets() {
        if (initialized) return
        initialized = true

        offset = 0.0
        panelTop = 30
        panelBottom = height - 36

        val cx = width / 2
        // Each button is 90 wide; one ends 4 px left of centre and the other starts 4 px right of
        // it, 4 px below the panel.
        val by = panelBottom + 4
        val bw = 90

        addRenderableWidget(
            Button.builder(cfg("cancel")) {
                // Changes are made to the live config, so the saved file is read back to drop them.
                if (dirty) Config.load()
                onClose()
            }.pos(cx - bw - 4, by).size(bw, 20).build()
        )

        saveButton = addRenderableWidget(
            Button.builder(
                if (dirty) tr("screen.hardcoretweaks.config.save_dirty")
                else cfg("save")
            ) {
                if (dirty) { Config.save(); dirty = false }
                onClose()
            }.pos(cx + 4, by).size(bw, 20).build()
        )
    }

    // ── Render ────────────────────────────────────────────────────────────────

    override fun extractRenderState(ext: GuiGraphicsExtractor, mx: Int, my: Int, dt: Float) {
        initWidgets()
        // The label follows changes made since the buttons were placed.
        saveButton?.message = if (dirty) tr("screen.hardcoretweaks.config.save_dirty") else cfg("save")

        val l = (width - W) / 2
        val px = l - 10
        val pw = W + 20
        val ph = panelBottom - panelTop

        // ── Scroll clamping ───────────────────────────────────────────────
        val gameplayRows = 3
        val valueRows = 3
        val uiRows    = 1
        val debugRows = 1
        val sectionGap = 12
        // With the fixed counts this is 316: four 18 px headings, eight 26 px rows and three 12 px
        // gaps, each equal to the 4 + 8 spacing around a divider.
        val contentH = 18 + gameplayRows * ROW_H + sectionGap + 18 + valueRows * ROW_H + sectionGap + 18 + uiRows * ROW_H + sectionGap + 18 + debugRows * ROW_H
        // The extra 20 px leaves room below the last row. Example: height 300 gives ph 234 and
        // maxScroll 316 - 234 + 20 = 102; from height 402 up it is 0 and the scrollbar is hidden.
        val maxScroll = (contentH - ph + 20).coerceAtLeast(0)
        offset = offset.coerceIn(0.0, maxScroll.toDouble())
        val sy = offset.toInt()

        tooltips.clear()
        super.extractRenderState(ext, mx, my, dt)

        // Title, centered at top
        val subtitleComp = tr("screen.hardcoretweaks.config.subtitle")
        val titleComp = Component.literal("").append(title).append("  —  ").append(subtitleComp)
        ext.centeredText(font, titleComp, width / 2, panelTop - 14, text)

        // Panel
        ext.fill(px, panelTop, px + pw, panelBottom, bg)
        ext.fill(px, panelTop, px + pw, panelTop + 1, accent)

        // Clips the rows to the inside of the panel so scrolled-off rows are cut; it is closed
        // before the tooltips, which may reach past the panel.
        ext.enableScissor(px + 1, panelTop + 1, px + pw - 1, panelBottom)

        // Content y 0 maps to 6 px below panelTop, and subtracting the offset moves every row up
        // together; mouseClicked reverses this with relY.
        var y = panelTop + 6 - sy

        // ── Gameplay ──────────────────────────────────────────────────────
        drawSection(ext, l, y, "gameplay"); y += 18

        y = drawToggle(ext, l, y, Config.lockHardcoreMode, "lock_hardcore_mode")
        y = drawToggle(ext, l, y, Config.showReviveMessages, "show_revive_messages")
        y = drawToggle(ext, l, y, Config.reviveAtSpawnPoint, "revive_at_spawn")

        y += 4
        drawDivider(ext, l, y); y += 8

        // ── Values ────────────────────────────────────────────────────────
        drawSection(ext, l, y, "values"); y += 18

        y = drawStepper(ext, l, y, Config.maxRevives, "max_revives")
        y = drawStepper(ext, l, y, Config.reviveHealth, "revive_health")
        y = drawStepper(ext, l, y, Config.invulnerableTime, "invulnerable_time")

        y += 4
        drawDivider(ext, l, y); y += 8

        // ── UI ────────────────────────────────────────────────────────────
        drawSection(ext, l, y, "ui"); y += 18

        y = drawToggle(ext, l, y, Config.enableConfigGui, "enable_config_gui")
        // The warning is drawn without advancing y, so contentH and the click offsets need no
        // extra row.
        if (!Config.enableConfigGui) {
            ext.text(font, Component.literal("⚠ ").append(tr("screen.hardcoretweaks.config.gui_disabled_warn")), l + 8, y, warn)
        }

        y += 4
        drawDivider(ext, l, y); y += 8

        // ── Debug ─────────────────────────────────────────────────────────
        drawSection(ext, l, y, "debug"); y += 18
        drawToggle(ext, l, y, Config.enableDebugLogs, "enable_debug_logs")

        ext.disableScissor()

        // Tooltips
        for (t in tooltips) {
            // The ranges are inclusive, so adjacent rows share a border pixel and the earlier
            // row's tip is shown there.
            if (mx in t.x..(t.x + t.w) && my in t.y..(t.y + t.h)) {
                val txt = tr(t.key)
                val tw = font.width(txt.string)
                // The tooltip starts 12 px right of the cursor but is pulled left so its right
                // edge stays 6 px inside the screen; its box fills the 12 px above the cursor.
                val tx = (mx + 12).coerceAtMost(width - tw - 6)
                ext.fill(tx - 3, my - 12, tx + tw + 3, my, -535160274)
                ext.text(font, txt, tx, my - 10, -3355393)
                break
            }
        }

        // Scrollbar
        if (maxScroll > 0) {
            val sbH = ph - 4
            // The thumb is 16 px and travels sbH - 16 px in proportion to offset. Example: sbH 230
            // and offset 51 of 102 put it 107 px below panelTop + 2.
            val tbY = panelTop + 2 + (offset / maxScroll * (sbH - 16)).toInt()
            ext.fill(px + pw - 4, panelTop + 2, px + pw - 1, panelTop + 2 + sbH, 0x18FFFFFF)
            ext.fill(px + pw - 4, tbY, px + pw - 1, tbY + 16, 0x40FFFFFF)
        }
    }

    // ── Drawing helpers ───────────────────────────────────────────────────────

    private fun drawSection(ext: GuiGraphicsExtractor, l: Int, y: Int, sfx: String) {
        ext.text(font, tr("screen.hardcoretweaks.config.section.$sfx"), l + 8, y, accent)
    }

    private fun drawDivider(ext: GuiGraphicsExtractor, l: Int, y: Int) {
        ext.fill(l + 12, y, l + W - 12, y + 1, 0x18FFFFFF)
    }

    // Toggle: ON/OFF label at right
    private fun drawToggle(ext: GuiGraphicsExtractor, l: Int, y: Int, value: Boolean, key: String): Int {
        // The ON/OFF text is right-aligned 6 px from the inner edge using its measured width; the
        // returned y is where the next row starts.
        ext.text(font, tr("screen.hardcoretweaks.config.$key"), l + 6, y + 4, text)
        val st = if (value) tr("screen.hardcoretweaks.config.on") else tr("screen.hardcoretweaks.config.off")
        val dw = font.width(st.string)
        ext.text(font, st, l + W - dw - 6, y + 4, if (value) onC else dim)
        tooltips.add(Tip(l + 2, y, W - 4, ROW_H, "screen.hardcoretweaks.config.desc.$key"))
        return y + ROW_H
    }

    // Stepper: "◀  value  ▶" at the right of the row
    private fun drawStepper(ext: GuiGraphicsExtractor, l: Int, y: Int, value: Int, key: String): Int {
        ext.text(font, tr("screen.hardcoretweaks.config.$key"), l + 6, y + 4, text)
        // mouseClicked hit-tests the same W - 88, W - 68 and W - 32 positions, so these offsets
        // must move together with it.
        ext.text(font, "◀", l + W - 88, y + 4, dim)
        ext.text(font, value.toString(), l + W - 68, y + 4, onC)
        ext.text(font, "▶", l + W - 32, y + 4, dim)
        tooltips.add(Tip(l + 2, y, W - 4, ROW_H, "screen.hardcoretweaks.config.desc.$key"))
        return y + ROW_H
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    override fun mouseClicked(event: MouseButtonEvent, isRepeat: Boolean): Boolean {
        val l = (width - W) / 2
        val sy = offset.toInt()

        val mx = event.x().toInt()
        val my = event.y().toInt()
        // Converts the click to content y, the inverse of the drawing start, so the section
        // offsets below apply at any scroll.
        val relY = my - panelTop - 6 + sy

        // Clicked outside panel
        if (mx < l - 10 || mx > l + W + 10 || my < panelTop || my > panelBottom) {
            // Clicks outside the panel, including on Save and Cancel below it, fall through to the
            // default handling of Screen.
            return super.mouseClicked(event, isRepeat)
        }

        // Section y offsets
        val sA = 18                                       // gameplay toggles
        // Each section starts after the previous rows, 4 px, the 8 px divider step and an 18 px
        // heading: sA 18, sB 126, sC 234, sD 290, the same y values reached while drawing.
        val sB = sA + 3*ROW_H + 4 + 8 + 18                // value steppers
        val sC = sB + 3*ROW_H + 4 + 8 + 18                // ui toggle
        val sD = sC + ROW_H + 4 + 8 + 18                  // debug toggle

        // The order must match the gameplay drawToggle calls, since index i selects both the row
        // and the action.
        val toggleActions = listOf<() -> Unit>(
            { Config.lockHardcoreMode = !Config.lockHardcoreMode },
            { Config.showReviveMessages = !Config.showReviveMessages },
            { Config.reviveAtSpawnPoint = !Config.reviveAtSpawnPoint },
        )
        for (i in 0..2) {
            val rowY = sA + i*ROW_H
            if (relY in rowY..(rowY + ROW_H)) {
                toggleActions[i]()
                dirty = true
                return true
            }
        }

        // Each entry is a getter, a setter and an inclusive min-to-max range, in the order of the
        // drawStepper calls.
        val stepperFields = listOf<Triple<() -> Int, (Int) -> Unit, Pair<Int,Int>>>(
            Triple({ Config.maxRevives }, { Config.maxRevives = it }, -1 to 100),
            Triple({ Config.reviveHealth }, { Config.reviveHealth = it }, 1 to 20),
            Triple({ Config.invulnerableTime }, { Config.invulnerableTime = it }, 0 to 600),
        )
        for (i in 0..2) {
            val rowY = sB + i*ROW_H
            if (relY in rowY..(rowY + ROW_H)) {
                val rx = mx - l
                val (getter, setter, range) = stepperFields[i]
                when {
                    // The value drops by one but not below the minimum, so maxRevives at -1 stays
                    // -1.
                    rx in (W - 88)..(W - 68) -> {
                        val v = getter() - 1
                        setter(if (v < range.first) range.first else v)
                        dirty = true
                    }
                    // The value rises by one but not past the maximum; for example,
                    // invulnerableTime at 600 stays 600.
                    rx in (W - 32)..W -> {
                        val v = getter() + 1
                        setter(if (v > range.second) range.second else v)
                        dirty = true
                    }
                }
                // A click anywhere in a stepper row is consumed, even between the arrows where
                // nothing changes.
                return true
            }
        }

        // UI toggle (1 row)
        if (relY in sC..(sC + ROW_H)) {
            Config.enableConfigGui = !Config.enableConfigGui
            dirty = true; return true
        }

        // Debug toggle (1 row)
        if (relY in sD..(sD + ROW_H)) {
            Config.enableDebugLogs = !Config.enableDebugLogs
            dirty = true; return true
        }

        return super.mouseClicked(event, isRepeat)
    }

    override fun mouseScrolled(mx: Double, my: Double, sx: Double, sy: Double): Boolean {
        // A positive vertical amount lowers the offset toward the top, 12 px per unit.
        offset -= sy * 12.0
        val ph = panelBottom - panelTop
        // Repeats the sum from extractRenderState (316), so both copies must change together.
        val contentH = 18 + 3*ROW_H + 12 + 18 + 3*ROW_H + 12 + 18 + 1*ROW_H + 12 + 18 + 1*ROW_H
        offset = offset.coerceIn(0.0, (contentH - ph + 20).coerceAtLeast(0).toDouble())
        return true
    }

    override fun onClose() { minecraft.setScreen(parentScreen) }

    private data class Tip(val x: Int, val y: Int, val w: Int, val h: Int, val key: String)
}
