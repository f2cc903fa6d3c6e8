/*
 * Implements one class that plays several unrelated roles, chosen by the constructor that built
 * it; primary and secondary hold that role's objects, and each method casts them back, so a method
 * only works in the role whose types it casts to. As a SampleStream it wraps another stream and
 * moves sample times and subsample offsets by a clamped subtitle delay. As a WritableDownloadIndex
 * it hands calls to a DefaultDownloadIndex, encrypting each request's URI and data on put and
 * decrypting them on get. Built from a Context it is either a vault of encrypted strings in
 * SharedPreferences (variant 5) or subtitle account settings layered on such a vault. Other
 * constructors keep encrypted offline plan state under a shared lock, or append styled settings
 * rows to a panel's container.
 */
package app.lordalix.ui

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.SQLException
import android.database.sqlite.SQLiteException
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.common.MimeTypes
import androidx.media3.database.DatabaseIOException
import androidx.media3.decoder.DecoderInputBuffer
import androidx.media3.exoplayer.FormatHolder
import androidx.media3.exoplayer.offline.DefaultDownloadIndex
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadCursor
import androidx.media3.exoplayer.offline.DownloadProgress
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.WritableDownloadIndex
import androidx.media3.exoplayer.source.SampleStream
import com.google.common.collect.ImmutableList
import app.subtitles.SubtitleSourceHelper as OpenSubtitlesApi
import app.lordalix.ui.AesGcmCipher as VaultStore
import app.lordalix.ui.AesGcmCipher as StateCipher
import app.lordalix.ui.AesGcmCipher as CryptoErrors
import app.lordalix.ui.CatalogException as SubtitleApiException
import javax.crypto.AEADBadTagException as KeyMismatchException
import app.lordalix.ui.SettingsContentView as SettingsPanel
import app.lordalix.ui.Session as SubtitleLogin
import app.lordalix.ui.SubtitleFactory as SubtitleDelay
import app.lordalix.ui.LookupResult as SecretValue
import app.lordalix.ui.NamedItem as SecretPresent
import app.lordalix.ui.PlaceholderLookupResult as SecretUnreadable
import app.lordalix.ui.WrappingStreamSource as DecryptingDownloadCursor
import app.util.TaskDispatcher
import org.json.JSONObject
import java.io.IOException
import java.security.KeyStore
import java.util.Locale
import kotlin.jvm.internal.Ref

// The app classes above stand under the names this file was written with (import aliases); the
// members it calls under other names map to theirs here.
private val SecretMissing: SecretValue = DefaultLookupResult.INSTANCE

/**
 * The decrypted secret travels in the item's name field; this extension reads it back under the
 * vault's own word.
 */
private val SecretPresent.value: String get() = name

// The vault's cipher (AesGcmCipher(19), keystore mode): its backing is the KeyStore supplier.
private val VaultStore.backing: Any? get() = keyStoreSupplier

// The vault's store is plain SharedPreferences ("vault"); a failed synchronous write throws.
private val SharedPreferences.backing: Any? get() = this

/**
 * Uses commit rather than apply so a failed write is known at once and becomes an IOException,
 * which lets putSecureString retry and migrateLegacyKeys skip the removal of an entry it could not
 * copy.
 */
private fun SharedPreferences.putRaw(name: String, value: String) {
    if (!edit().putString(name, value).commit()) throw IOException("Secure storage could not be saved")
}

/** Told about vault failures: the entry name on a failed write or removal, the count of values set aside. */
fun interface StorageListener {
    /**
     * Callers receive either a String entry name (failed write or removal) or an Int count (values
     * set aside), so an implementation has to check the type.
     */
    fun onEvent(value: Any)
}

/**
 * signIn casts this to String and appends "/login" to it.
 */
private val OpenSubtitlesApi.baseUrl: Any? get() = tertiary

/**
 * The header map from buildHeaders is taken as mutable without a check; a map of another type
 * fails only when it is used that way.
 */
@Suppress("UNCHECKED_CAST")
private fun OpenSubtitlesApi.headers(session: SubtitleLogin?, json: Boolean): MutableMap<String?, String?> =
    buildHeaders(session, json) as MutableMap<String?, String?>

/**
 * Thin forwarder so the row builders below read as label(text, size, colour, bold).
 */
private fun SettingsPanel.label(text: String, size: Float, color: Int, bold: Boolean): TextView =
    createTextView(text, size, color, bold)

/**
 * Calls that give only a colour and radius pass stroke 0 with a 1 dp width.
 */
private fun SettingsPanel.roundedBackground(color: Int, radius: Float, stroke: Int = 0, strokeDp: Float = 1f): GradientDrawable =
    createDrawable(color, radius, stroke, strokeDp)

/**
 * The row builders set this only while it is still null, so the earliest focusable row or option
 * added becomes the panel's first focus target.
 */
private var SettingsPanel.firstFocusable: View?
    get() = focusedView
    set(value) {
        focusedView = value
    }

/**
 * Shared holder used in several roles, picked by the constructor: a subtitle sample stream
 * shifted by a time offset, an encrypted download index, the secure value vault, the subtitle
 * account settings, the offline plan state and the settings row builder.
 */
class ChannelRepository : SampleStream, WritableDownloadIndex {
    /**
     * Per role: the wrapped SampleStream, the DefaultDownloadIndex, the vault's SharedPreferences,
     * the inner vault repository (subtitle settings), the offline-state cipher, or the
     * LinearLayout that rows are added to.
     */
    val primary: Any
    /**
     * Per role: the delay source, the download cipher, the vault cipher, the "subtitles"
     * SharedPreferences, the offline-state SharedPreferences, or the settings panel.
     */
    val secondary: Any

    constructor(source: SampleStream, timing: SubtitleDelay) {
        primary = source
        secondary = timing
    }

    constructor(index: DefaultDownloadIndex, vault: VaultStore) {
        primary = index
        secondary = vault
    }

    constructor(context: Context, variant: Int) {
        // Any variant other than 5 builds a nested variant-5 vault as primary, so subtitle
        // settings read secrets through that vault and plain values from the "subtitles"
        // preferences; both files open with mode 0 (Context.MODE_PRIVATE).
        when (variant) {
            5 -> {
                val prefs = context.getSharedPreferences("vault", 0)
                primary = prefs
                secondary = VaultStore(19)
            }
            else -> {
                primary = ChannelRepository(context, 5)
                secondary = context.getSharedPreferences("subtitles", 0)
            }
        }
    }

    constructor(context: Context, cipher: StateCipher) {
        primary = cipher
        secondary = context.getSharedPreferences("offline_plan_state", 0)
    }

    /**
     * The assignments are crossed relative to the parameter order: primary is the container rows
     * go into, secondary the panel that supplies context, dp sizes and drawables.
     */
    constructor(panel: SettingsPanel, container: LinearLayout) {
        secondary = panel
        primary = container
    }

    override fun maybeThrowError() {
        (primary as SampleStream).maybeThrowError()
    }

    override fun isReady(): Boolean = (primary as SampleStream).isReady()

    /**
     * Reads from the wrapped stream first, then shifts the result by the delay clamped to
     * ±10,000,000 µs; an offset of 15 s is used as 10 s.
     */
    override fun readData(holder: FormatHolder, buffer: DecoderInputBuffer, readFlags: Int): Int {
        val result = (primary as SampleStream).readData(holder, buffer, readFlags)
        // Offset is clamped to +/- 10 s
        val offset = (secondary as SubtitleDelay).offsetUs.coerceIn(-10000000L, 10000000L)
        // -4 is C.RESULT_BUFFER_READ; a filled sample buffer moves by the offset, e.g. a sample at
        // 10,000,000 µs with a +2,500,000 µs delay reaches the decoder at 12,500,000 µs, while
        // end-of-stream buffers keep their time.
        if (result == -4 && !buffer.isEndOfStream) {
            val timeUs = buffer.timeUs
            // C.TIME_UNSET is left alone so an unknown time stays unknown instead of turning into
            // a large negative value.
            if (timeUs != -9223372036854775807L) {
                buffer.timeUs = timeUs + offset
            }
        }
        // -5 is C.RESULT_FORMAT_READ: the format's subsample offset is shifted by the same amount,
        // except for Long.MAX_VALUE (Format.OFFSET_SAMPLE_RELATIVE) and C.TIME_UNSET, which keep
        // their meaning.
        if (result == -5) {
            val format = holder.format
            if (format != null) {
                val subsampleOffsetUs = format.subsampleOffsetUs
                if (subsampleOffsetUs != Long.MAX_VALUE && subsampleOffsetUs != -9223372036854775807L) {
                    // Format is immutable, so a rebuilt copy replaces the one in the holder.
                    val builder = format.buildUpon()
                    builder.setSubsampleOffsetUs(format.subsampleOffsetUs + offset)
                    holder.format = builder.build()
                }
            }
        }
        return result
    }

    /**
     * Subtracts the same clamped offset to turn a position on the shifted timeline back into the
     * wrapped stream's timeline; with a +2 s delay a request for 12 s skips the inner stream to 10
     * s.
     */
    override fun skipData(positionUs: Long): Int =
        (primary as SampleStream).skipData(positionUs - (secondary as SubtitleDelay).offsetUs.coerceIn(-10000000L, 10000000L))

    /** Returns a cached session while it is younger than 23 hours, otherwise logs in again. */
    fun signIn(api: OpenSubtitlesApi): SubtitleLogin? {
        // The clock is read once up front, so the time stored with a new token is the moment the
        // sign-in began.
        val now = System.currentTimeMillis()
        // Without a stored user and password no network call is made and the caller gets null.
        if (!hasCredentials()) return null
        val secure = primary as ChannelRepository
        val token = secure.getSecureString("os_token")
        val prefs = secondary as SharedPreferences
        val tokenTime = prefs.getLong("os_token_time", 0L)
        // 82,800,000 ms is 23 hours: a token saved 22 hours ago is reused, one saved 24 hours ago
        // triggers a fresh login; a missing time reads as 0 and so always counts as expired.
        if (!token.isNullOrEmpty() && now - tokenTime < 82800000L) {
            // A reused session carries -1 allowed downloads, since only a fresh login response
            // reports the count.
            return SubtitleLogin(-1, token, prefs.getString("os_base", "") ?: "")
        }
        val user = secure.getSecureString("os_user") ?: ""
        val pass = secure.getSecureString("os_pass") ?: ""
        val body = JSONObject().put("username", user).put("password", pass).toString()
        val url = (api.baseUrl as String) + "/login"
        val headers = api.headers(null, true)
        // TaskDispatcher.fetchUrl performs the POST with JSON headers and no session;
        // parseResponse turns its result into the JSONObject read below.
        val response = OpenSubtitlesApi.parseResponse(TaskDispatcher.fetchUrl("POST", url, headers, body))
        // optString yields "" for a missing key, so a missing or blank token ends the sign-in with
        // a CatalogException carrying code 0 and nothing is stored.
        val newToken = response.optString("token").takeIf { !it.isBlank() }
            ?: throw SubtitleApiException(0, "Sign-in failed.")
        val baseUrl = response.optString("base_url")
        // allowed_downloads falls back to -1 when the user object or the field is absent.
        val allowedDownloads = response.optJSONObject("user")?.optInt("allowed_downloads", -1) ?: -1
        val login = SubtitleLogin(allowedDownloads, newToken, baseUrl)
        // The token goes into the encrypted vault, while its time and base URL go into plain
        // preferences with an asynchronous apply.
        secure.putSecureString("os_token", newToken)
        prefs.edit().putLong("os_token_time", now).putString("os_base", baseUrl).apply()
        return login
    }

    /**
     * Builds a focusable row that ends in an optional value label and a chevron, recolouring both
     * when focus changes.
     */
    fun addLinkRow(icon: Int, title: String, subtitle: String, value: String? = null, onClick: () -> Unit) {
        val (row, iconFrame, subtitleView) = addRow(icon, title, subtitle, true)
        val panel = secondary as SettingsPanel
        // A null value adds no label; the focus callback then only recolours the chevron.
        val valueView = value?.let {
            panel.label(it, 9.0f, Color.rgb(214, 214, 220), false).apply {
                maxLines = 1
                tag = "settings-row-value"
            }
        }
        if (valueView != null) {
            val params = LinearLayout.LayoutParams(-2, -2)
            params.marginStart = panel.dp(8.0f)
            row.addView(valueView, params)
        }
        val chevron = panel.label("\u203a", 13.0f, Color.rgb(108, 108, 118), false)
        val params = LinearLayout.LayoutParams(-2, -2)
        params.marginStart = panel.dp(8.0f)
        row.addView(chevron, params)
        bindFocus(row, iconFrame, subtitleView) { focused ->
            valueView?.setTextColor(if (focused) -1 else Color.rgb(214, 214, 220))
            chevron.setTextColor(if (focused) -1 else Color.rgb(108, 108, 118))
        }
        row.setOnClickListener { onClick() }
        // Only the first focusable row added to the panel becomes its initial focus target.
        if (panel.firstFocusable == null) {
            panel.firstFocusable = row
        }
    }

    fun addSegmentRow(
        icon: Int,
        title: String,
        subtitle: String,
        options: List<String>,
        selected: Int,
        onSelect: (Int) -> Unit
    ) {
        // The row itself is added as not focusable, so D-pad focus lands on the individual options
        // instead.
        val row = addRow(icon, title, subtitle, false).first
        val panel = secondary as SettingsPanel
        val segment = LinearLayout(panel.context)
        segment.setPadding(panel.dp(2.0f), panel.dp(2.0f), panel.dp(2.0f), panel.dp(2.0f))
        segment.background = panel.roundedBackground(-15987697, 7.0f, -14342869)
        segment.tag = "settings-segment"
        // Captured by the click listeners below; it tracks the selection after clicks without
        // asking the caller again.
        var current = selected
        val optionViews = options.mapIndexed { index, option ->
            val view = panel.label(option, 8.5f, -6645082, false)
            view.gravity = 17
            view.isFocusable = true
            view.isClickable = true
            view.setPadding(panel.dp(9.0f), panel.dp(3.0f), panel.dp(9.0f), panel.dp(3.0f))
            view.tag = "settings-option-$index"
            view
        }

        // Restyles every option from scratch each time, so moving the selection also clears the
        // old option's fill.
        fun styleOptions() {
            optionViews.forEachIndexed { index, view ->
                val isSelected = index == current
                val hasFocus = view.hasFocus()
                view.background = when {
                    // The selected option is filled and gets a white outline only while it has
                    // focus; stroke 0 means none otherwise.
                    isSelected -> panel.roundedBackground(-1896418, 5.0f, if (hasFocus) -1 else 0, 1.5f)
                    hasFocus -> panel.roundedBackground(-12776687, 5.0f, -45736, 1.5f)
                    else -> null
                }
                view.setTextColor(if (!isSelected && !hasFocus) -6645082 else -1)
                // 1 and 0 are Typeface.BOLD and Typeface.NORMAL, so only the selected option is
                // bold.
                view.setTypeface(null, if (isSelected) 1 else 0)
            }
        }

        optionViews.forEachIndexed { index, view ->
            val params = LinearLayout.LayoutParams(-2, -2)
            // A 2 dp gap goes before every option but the first.
            if (index > 0) {
                params.marginStart = panel.dp(2.0f)
            }
            segment.addView(view, params)
            // Focus moving between options changes two of them at once, which is why the whole set
            // is restyled.
            view.setOnFocusChangeListener { _, _ -> styleOptions() }
            view.setOnClickListener {
                // current is updated before onSelect runs, so styleOptions after the callback
                // shows the new choice.
                current = index
                onSelect(index)
                styleOptions()
            }
        }
        styleOptions()
        val params = LinearLayout.LayoutParams(-2, -2)
        params.marginStart = panel.dp(8.0f)
        row.addView(segment, params)
        // getOrNull lets a selected index outside the options list pass without setting any first
        // focus target.
        val selectedView = optionViews.getOrNull(current)
        if (selectedView != null && panel.firstFocusable == null) {
            panel.firstFocusable = selectedView
        }
    }

    fun setApiKey(v: String) {
        // Reads and writes go through the nested vault, not the "subtitles" preferences.
        val secure = primary as ChannelRepository
        if (v.isBlank()) {
            // A blank key removes the stored one, except when the stored value is unreadable; that
            // entry is kept in place.
            if (secure.getSecureValue("os_api_key") !is SecretUnreadable) secure.removeSecureValue("os_api_key")
        } else secure.putSecureString("os_api_key", v.trim())
        // Clearing the session makes the next signIn log in again with the changed settings.
        clearSession()
    }

    /** Moves the stored ciphertext to `orphaned/<timestamp>/<name>` and returns how many were moved. */
    fun migrateLegacyKeys(names: List<String>): Int {
        // Each value is copied to orphaned/<stamp>/<name> before the original is removed, so a
        // failed removal leaves two copies rather than none; every name in one call shares the
        // same stamp, and a name is counted only when both steps succeed.
        val vault = primary as SharedPreferences
        val stamp = System.currentTimeMillis()
        var migrated = 0
        for (name in names) {
            // A read that throws is handled like an absent entry: the name is skipped and not
            // counted.
            val blob = try {
                (vault.backing as SharedPreferences).getString(name, null)
            } catch (e: Exception) {
                null
            } ?: continue
            try {
                vault.putRaw("orphaned/$stamp/$name", blob)
                // backing returns these same preferences; the removal is committed synchronously
                // so its result can be checked.
                val removed = (vault.backing as SharedPreferences).edit().remove(name).commit()
                if (!removed) throw IOException("Secure storage could not be updated")
                migrated++
            } catch (cause: Exception) {
                // Best effort only; the value stays where it was.
            }
        }
        return migrated
    }

    @Throws(DatabaseIOException::class)
    override fun setDownloadingStatesToQueued() {
        val index = primary as DefaultDownloadIndex
        try {
            val values = ContentValues()
            values.put("state", 0)
            // An SQLException from the index is rethrown as DatabaseIOException, as the interface
            // declares.
            index.setDownloadingStatesToQueued()
        } catch (e: SQLException) {
            throw DatabaseIOException(e)
        }
    }

    /** The secure store's put, as DeviceRegistrar calls it. */
    fun put(name: String, value: String): Boolean = putSecureString(name, value)

    /** The subtitle languages in priority order (SubtitleSettingsTask). */
    fun subtitleLanguages(): List<String> = getPreferredLanguages()

    /** Stores the subtitle languages in priority order (SettingsChangeListener). */
    fun setPreferredSubtitleLanguages(codes: List<String>) = setLanguages(codes)

    /**
     * Stored as one comma-joined string, e.g. ["en","fr"] becomes "en,fr"; an empty list stores
     * "", which getPreferredLanguages reads back as no pinned codes and so falls back to the
     * locale.
     */
    fun setLanguages(codes: List<String>) {
        (secondary as SharedPreferences).edit().putString("languages", codes.joinToString(",")).apply()
    }

    fun setCredentials(user: String, pass: String) {
        val secure = primary as ChannelRepository
        // A blank user removes both user and password unless the stored user is unreadable, in
        // which case both stay as they are.
        if (user.isBlank()) {
            if (secure.getSecureValue("os_user") !is SecretUnreadable) {
                secure.removeSecureValue("os_user")
                secure.removeSecureValue("os_pass")
            }
        } else {
            secure.putSecureString("os_user", user.trim())
            // An empty password keeps whatever password is already stored, so the user name can
            // change without re-entering it.
            if (pass.isNotEmpty()) secure.putSecureString("os_pass", pass)
        }
        // The cached token belonged to the old credentials, so it is dropped.
        clearSession()
    }

    @Throws(DatabaseIOException::class)
    override fun setStatesToRemoving() {
        val index = primary as DefaultDownloadIndex
        try {
            val values = ContentValues()
            values.put("state", 5)
            values.put("failure_reason", 0)
            // The index performs the state change itself; SQL failures surface as
            // DatabaseIOException.
            index.setStatesToRemoving()
        } catch (e: SQLException) {
            throw DatabaseIOException(e)
        }
    }

    @Throws(DatabaseIOException::class)
    override fun setStopReason(reason: Int) {
        val index = primary as DefaultDownloadIndex
        try {
            val values = ContentValues()
            values.put("stop_reason", reason)
            index.setStopReason(reason)
        } catch (e: SQLException) {
            throw DatabaseIOException(e)
        }
    }

    @Throws(DatabaseIOException::class)
    override fun setStopReason(id: String, stopReason: Int) {
        val index = primary as DefaultDownloadIndex
        // This overload passes straight to the index without rewrapping exceptions.
        index.setStopReason(id, stopReason)
    }

    fun addSwitchRow(icon: Int, title: String, subtitle: String, checked: Boolean, onToggle: (Boolean) -> Unit) {
        val (row, iconFrame, subtitleView) = addRow(icon, title, subtitle, true)
        // Captured by the click listener and renderSwitch, so the switch keeps its own state after
        // the first draw.
        var isOn = checked
        val panel = secondary as SettingsPanel
        val track = FrameLayout(panel.context)
        track.tag = "settings-switch"
        val thumb = View(panel.context)
        val thumbShape = GradientDrawable()
        // 1 is GradientDrawable.OVAL, which makes the thumb round.
        thumbShape.shape = 1
        thumbShape.setColor(-1)
        thumb.background = thumbShape
        // An 11 dp thumb inside a 28 by 15 dp track, vertically centred by gravity 16
        // (Gravity.CENTER_VERTICAL).
        track.addView(thumb, FrameLayout.LayoutParams(panel.dp(11.0f), panel.dp(11.0f), 16))
        val params = LinearLayout.LayoutParams(panel.dp(28.0f), panel.dp(15.0f))
        params.marginStart = panel.dp(8.0f)
        row.addView(track, params)

        fun renderSwitch() {
            track.background = panel.roundedBackground(
                if (isOn) -1896418 else Color.rgb(58, 58, 66),
                8.0f,
                if (isOn && row.hasFocus()) -1 else 0
            )
            // Thumb sits at the end when on, at the start when off, vertically centered
            (thumb.layoutParams as FrameLayout.LayoutParams).gravity = (if (isOn) 8388613 else 8388611) or 0x10
            (thumb.layoutParams as FrameLayout.LayoutParams).setMargins(panel.dp(2.0f), 0, panel.dp(2.0f), 0)
            // The gravity and margins are changed on the existing params object, so a layout pass
            // has to be requested for the thumb to move.
            thumb.requestLayout()
            (thumb.background as GradientDrawable).setColor(if (!isOn) Color.rgb(189, 189, 198) else -1)
            row.isActivated = isOn
        }

        // Focus changes redraw the switch because its outline depends on whether the row has
        // focus.
        bindFocus(row, iconFrame, subtitleView) { renderSwitch() }
        renderSwitch()
        row.setOnClickListener {
            // The state flips before onToggle gets the new value and before the switch is redrawn
            // to match.
            isOn = !isOn
            onToggle(isOn)
            renderSwitch()
        }
        if (panel.firstFocusable == null) {
            panel.firstFocusable = row
        }
    }

    fun addActionRow(title: String, subtitle: String, actionLabel: String, onClick: () -> Unit) {
        // Every action row uses the same fixed icon resource; only the bold action label on the
        // right differs.
        val (row, iconFrame, subtitleView) = addRow(2131034205, title, subtitle, true)
        val actionColor = Color.rgb(255, 154, 161)
        val panel = secondary as SettingsPanel
        val actionView = panel.label(actionLabel, 8.5f, actionColor, true)
        actionView.setPadding(panel.dp(10.0f), panel.dp(4.0f), panel.dp(10.0f), panel.dp(4.0f))
        actionView.maxLines = 1
        actionView.tag = "settings-action"
        val params = LinearLayout.LayoutParams(-2, -2)
        params.marginStart = panel.dp(8.0f)
        row.addView(actionView, params)
        // The action label turns white while the row has focus and returns to its own colour when
        // focus leaves.
        bindFocus(row, iconFrame, subtitleView) { focused ->
            actionView.setTextColor(if (focused) -1 else actionColor)
        }
        row.setOnClickListener { onClick() }
        if (panel.firstFocusable == null) {
            panel.firstFocusable = row
        }
    }

    /** Adds a settings row (with a divider before it if needed) and returns the row, its icon frame and subtitle. */
    fun addRow(icon: Int, title: String, subtitle: String, focusable: Boolean): Triple<LinearLayout, FrameLayout, TextView?> {
        val container = primary as LinearLayout
        val panel = secondary as SettingsPanel
        // A divider goes between rows, never before the first one; maxOf keeps it at least 1 px
        // tall on low-density screens.
        if (container.childCount > 0) {
            val divider = View(panel.context)
            divider.setBackgroundColor(-14737628)
            container.addView(divider, LinearLayout.LayoutParams(-1, maxOf(1, panel.dp(1.0f))))
        }
        val row = LinearLayout(panel.context)
        // 16 is Gravity.CENTER_VERTICAL, so the icon, texts and trailing control line up on one
        // axis.
        row.gravity = 16
        row.setPadding(panel.dp(10.0f), 0, panel.dp(10.0f), 0)
        row.minimumHeight = panel.dp(33.0f)
        // addSegmentRow passes false here so its options, not the row, take focus and clicks.
        row.isFocusable = focusable
        row.isClickable = focusable
        row.tag = "settings-row"
        row.contentDescription = title
        val iconFrame = FrameLayout(panel.context)
        iconFrame.background = panel.roundedBackground(-15592940, 6.0f)
        val iconView = ImageView(panel.context)
        iconView.setImageResource(icon)
        iconView.setColorFilter(Color.rgb(201, 201, 210))
        // bindFocus and applyFocusStyle find the icon through this tag in order to retint it.
        iconView.tag = "icon"
        iconFrame.addView(iconView, FrameLayout.LayoutParams(panel.dp(11.0f), panel.dp(11.0f), 17))
        val iconParams = LinearLayout.LayoutParams(panel.dp(20.0f), panel.dp(20.0f))
        iconParams.marginEnd = panel.dp(9.0f)
        row.addView(iconFrame, iconParams)
        val texts = LinearLayout(panel.context)
        // 1 is LinearLayout.VERTICAL, which stacks the title above the subtitle.
        texts.orientation = 1
        texts.setPadding(0, panel.dp(5.0f), 0, panel.dp(5.0f))
        val titleView = panel.label(title, 10.2f, -1, true)
        titleView.tag = "settings-row-title"
        texts.addView(titleView)
        val subtitleView: TextView?
        if (subtitle.isBlank()) {
            // A blank subtitle is left out entirely; callers and bindFocus accept the null.
            subtitleView = null
        } else {
            subtitleView = panel.label(subtitle, 7.8f, -6645082, false)
            subtitleView.setPadding(0, panel.dp(1.5f), 0, 0)
            subtitleView.maxLines = 2
            subtitleView.ellipsize = TextUtils.TruncateAt.END
            texts.addView(subtitleView)
        }
        // Width 0 with weight 1 makes the text column take all remaining width, which pushes any
        // trailing control to the row's end.
        row.addView(texts, LinearLayout.LayoutParams(0, -2, 1.0f))
        container.addView(row, LinearLayout.LayoutParams(-1, -2))
        return Triple(row, iconFrame, subtitleView)
    }

    /**
     * Removes the token from the vault and its time and base from plain preferences, so the next
     * signIn must log in again.
     */
    fun clearSession() {
        (primary as ChannelRepository).removeSecureValue("os_token")
        (secondary as SharedPreferences).edit()
            .remove("os_token_time")
            .remove("os_base")
            .apply()
    }

    /** Encrypts (or decrypts) the request URI and data of a download, keeping everything else. */
    fun transformRequest(download: Download, encrypt: Boolean): Download {
        val request = download.request
        // Encrypting stores the cipher text as the scheme-specific part of a URI with a custom
        // scheme; decrypting reads that part back.
        val uri = if (encrypt) {
            val vault = secondary as VaultStore
            Uri.fromParts("lordalix-encrypted", vault.encrypt(request.uri.toString()), null)
        } else {
            // A stored request whose URI lacks the custom scheme fails here with
            // IllegalArgumentException instead of being decrypted.
            require(request.uri.scheme == "lordalix-encrypted")
            val vault = secondary as VaultStore
            Uri.parse(vault.decrypt(request.uri.schemeSpecificPart))
        }

        val data = if (encrypt) {
            val vault = secondary as VaultStore
            // The request's byte data is Base64-encoded (NO_WRAP) before encryption because the
            // cipher works on strings; decryption reverses both steps.
            vault.encrypt(Base64.encodeToString(request.data, Base64.NO_WRAP)).toByteArray(Charsets.UTF_8)
        } else {
            val vault = secondary as VaultStore
            Base64.decode(vault.decrypt(String(request.data, Charsets.UTF_8)), Base64.NO_WRAP)
        }

        // The id is kept so the index still finds the download; the MIME type is normalised and
        // null stream keys become an empty list.
        val newRequest = DownloadRequest.Builder(
            request.id,
            uri
        ).setMimeType(request.mimeType?.let { MimeTypes.normalizeMimeType(it) })
            .setStreamKeys(request.streamKeys ?: ImmutableList.of())
            .setKeySetId(request.keySetId)
            .setCustomCacheKey(request.customCacheKey)
            .setData(data)
            .build()
        // The progress copy carries bytes and percent downloaded, while state, times, length and
        // both reasons go straight into the new Download.
        val progress = DownloadProgress()
        progress.bytesDownloaded = download.bytesDownloaded
        progress.percentDownloaded = download.percentDownloaded
        return Download(newRequest, download.state, download.startTimeMs, download.updateTimeMs, download.contentLength, download.stopReason, download.failureReason, progress)
    }

    fun saveOfflineState(mutate: JSONObject.() -> Unit) {
        // Load, change and save all run under one lock shared by every instance, so two updates
        // cannot overwrite each other; loadOfflineState takes the same lock again, which is
        // allowed because monitors are reentrant.
        synchronized(lock) {
            val state = loadOfflineState().apply(mutate)
            val encrypted = (primary as StateCipher).encrypt(state.toString())
            // Cipher text over 16,000,000 characters is refused with IllegalArgumentException
            // before anything is written.
            require(encrypted.length <= 16 * 1_000_000) { "Offline catalogue is too large" }
            // A failed commit raises IllegalStateException, so the caller learns the state was not
            // saved.
            check((secondary as SharedPreferences).edit().putString("encrypted_state", encrypted).commit()) {
                "Offline state could not be saved"
            }
        }
    }

    /** Applies the focus styling now and on every focus change of the row. */
    fun bindFocus(row: LinearLayout, iconFrame: FrameLayout?, subtitle: TextView?, onFocus: (Boolean) -> Unit) {
        val panel = secondary as SettingsPanel

        fun applyFocus(focused: Boolean) {
            row.background = if (focused) panel.roundedBackground(-1896418, 8.0f, -45736, 1.5f) else null
            iconFrame?.background = panel.roundedBackground(if (focused) 872415231 else -15592940, 6.0f)
            iconFrame?.findViewWithTag<ImageView>("icon")?.setColorFilter(if (focused) -1 else Color.rgb(201, 201, 210))
            subtitle?.setTextColor(if (focused) Color.rgb(255, 224, 227) else -6645082)
            onFocus(focused)
        }

        // The row starts in the unfocused style before any focus event arrives.
        applyFocus(false)
        // The listener receives the same row, panel, views and callback that applyFocus uses here.
        row.setOnFocusChangeListener(CardFocusListener(row, panel, iconFrame, subtitle, onFocus))
    }

    /**
     * Only a readable, present value yields a string; missing and unreadable entries both come
     * back as null.
     */
    fun getSecureString(name: String): String? = (getSecureValue(name) as? SecretPresent)?.value

    /**
     * Read through the nested vault and trimmed; an absent key gives an empty string.
     */
    fun getAiApiKey(): String = (primary as ChannelRepository).getSecureString("ai_api_key")?.trim().orEmpty()

    /**
     * A missing or blank model setting falls back to the built-in default name.
     */
    fun getAiModel(): String =
        (secondary as SharedPreferences).getString("ai_model", null)?.trim()?.takeIf { it.isNotEmpty() }
            ?: "claude-haiku-5-5"

    fun getOsApiKey(): String = (primary as ChannelRepository).getSecureString("os_api_key")?.trim().orEmpty()

    @Throws(DatabaseIOException::class)
    override fun getDownload(id: String): Download? {
        val index = primary as DefaultDownloadIndex
        // An SQLiteException from the query becomes DatabaseIOException; failures while decrypting
        // the request are not rewrapped.
        val download = try {
            index.getDownload(id)
        } catch (e: SQLiteException) {
            throw DatabaseIOException(e)
        }
        return download?.let { transformRequest(it, encrypt = false) }
    }

    @Throws(DatabaseIOException::class)
    override fun getDownloads(vararg states: Int): DownloadCursor {
        val index = primary as DefaultDownloadIndex
        val cursor = index.getDownloads(*states)
        // The raw cursor is handed over together with this repository rather than read here.
        return DecryptingDownloadCursor(cursor, this)
    }

    fun hasCredentials(): Boolean {
        val secure = primary as ChannelRepository
        // A whitespace-only user counts as absent, but any non-empty password, even spaces, counts
        // as present.
        return !secure.getSecureString("os_user").orEmpty().isBlank() &&
            !secure.getSecureString("os_pass").isNullOrEmpty()
    }

    fun getPreferredLanguages(): List<String> {
        // Pinned codes are trimmed and kept only when languageNames knows them; if none survive,
        // the locale decides.
        val pinned = (secondary as SharedPreferences).getString("languages", null)
        if (pinned != null) {
            val codes = pinned.split(',').map { it.trim() }.filter { SubtitleUtils.languageNames.containsKey(it) }
            if (codes.isNotEmpty()) return codes
        }

        val locale = Locale.getDefault()
        // Maps the legacy ISO codes that Java's Locale may report ("in", "iw") and the Norwegian
        // and Kurdish variants onto the codes used here.
        var language = when (locale.language) {
            "in" -> "id"
            "iw" -> "he"
            "nb", "nn" -> "no"
            "ckb" -> "ku"
            else -> locale.language
        }
        // Portuguese and Chinese split by country: Brazil gives "pt-br", Taiwan and Hong Kong give
        // "zh-tw", others the other form.
        if (language == "pt") {
            language = if (locale.country == "BR") "pt-br" else "pt-pt"
        } else if (language == "zh") {
            language = if (locale.country == "TW" || locale.country == "HK") "zh-tw" else "zh-cn"
        }

        // E.g. a de_DE device yields ["de","en"] when both are known; an English locale gives only
        // ["en"] after distinct, and an unknown one still ends with ["en"].
        return listOf(language, "en").filter { SubtitleUtils.languageNames.containsKey(it) }.distinct()
            .ifEmpty { listOf("en") }
    }

    fun putSecureString(name: String, value: String): Boolean {
        val vault = primary as SharedPreferences
        val cipher = secondary as VaultStore
        var lastError: Exception? = null
        // Up to two attempts; a keystore failure stops the loop at once, since repeating the same
        // broken key would not help.
        for (attempt in 0 until 2) {
            try {
                vault.putRaw(name, cipher.encrypt(value))
                return true
            } catch (error: Exception) {
                lastError = error
                if (CryptoErrors.isKeystoreFailure(error)) break
            }
        }
        // A broken keystore key is reset once, then the write is tried again
        if (lastError != null && CryptoErrors.isKeystoreFailure(lastError) && resetSecureStorage()) {
            try {
                vault.putRaw(name, cipher.encrypt(value))
                return true
            } catch (error: Exception) {
            }
        }
        // Failure is reported by name through errorListener and as false; nothing is thrown.
        errorListener?.onEvent(name)
        return false
    }

    @Throws(DatabaseIOException::class)
    override fun putDownload(download: Download) {
        // The request is encrypted before the index ever sees it, so the database only holds
        // cipher text for URI and data.
        val encrypted = transformRequest(download, encrypt = true)
        val index = primary as DefaultDownloadIndex
        try {
            index.putDownload(encrypted)
        } catch (e: SQLiteException) {
            throw DatabaseIOException(e)
        }
    }

    fun getSecureValue(name: String): SecretValue {
        // Three outcomes: an exception while reading gives unreadable, an absent entry gives
        // missing, otherwise decryption decides.
        val stored = try {
            (primary as SharedPreferences).getString(name, null)
        } catch (error: Exception) {
            return SecretUnreadable()
        } ?: return SecretMissing

        val cipher = secondary as VaultStore
        var lastError: Exception? = null
        // Up to two decrypt attempts, each after the cached key has been cleared.
        for (attempt in 0 until 2) {
            try {
                return SecretPresent(cipher.decrypt(stored))
            } catch (error: Exception) {
                lastError = error
                // A failed decrypt drops the cached keystore key, so the next attempt reloads it.
                VaultStore.cachedKey = null
                // An AEADBadTagException anywhere in the cause chain means the key no longer fits:
                // the entry is moved under orphaned/, countListener hears the count, and the
                // caller sees it as missing.
                if (CryptoErrors.causeChain(error).any { it is KeyMismatchException }) {
                    // Sealed with a key that no longer matches: set it aside and treat it as missing
                    val count = migrateLegacyKeys(listOf(name))
                    if (count > 0) countListener?.onEvent(count)
                    return SecretMissing
                }
                if (CryptoErrors.isKeystoreFailure(error)) break
            }
        }

        // After a keystore failure, a successful reset has moved every value aside, so this one is
        // reported as missing; every other failure leaves the entry in place and returns
        // unreadable.
        if (lastError != null && CryptoErrors.isKeystoreFailure(lastError) && resetSecureStorage()) return SecretMissing
        lastError ?: IllegalStateException("unreadable")
        return SecretUnreadable()
    }

    fun loadOfflineState(): JSONObject {
        synchronized(lock) {
            val encrypted = (secondary as SharedPreferences).getString("encrypted_state", null)
            // With nothing stored yet, callers get a skeleton holding empty "plans" and "pending"
            // objects.
            return if (encrypted == null) JSONObject()
                .put("plans", JSONObject())
                .put("pending", JSONObject())
            else {
                // The same 16,000,000-character limit as on save applies; errors from the cipher
                // or from JSON parsing propagate to the caller.
                require(encrypted.length <= 16 * 1_000_000)
                JSONObject((primary as StateCipher).decrypt(encrypted))
            }
        }
    }

    fun removeSecureValue(name: String) {
        try {
            // Removal is committed synchronously; either a false result or an exception is
            // reported through errorListener with the name, never thrown.
            val removed = (primary as SharedPreferences).edit().remove(name).commit()
            if (!removed) throw IOException("Secure storage could not be updated")
        } catch (e: Exception) {
            errorListener?.onEvent(name)
        }
    }

    @Throws(DatabaseIOException::class)
    override fun removeDownload(id: String) {
        val index = primary as DefaultDownloadIndex
        try {
            // Errors from deleting the row become DatabaseIOException.
            index.removeDownload(id)
        } catch (e: SQLiteException) {
            throw DatabaseIOException(e)
        }
    }

    /**
     * Drops the keystore key after a keystore failure and sets every stored value aside
     * under `orphaned/`. Returns false if the key could not be deleted.
     */
    fun resetSecureStorage(): Boolean {
        // The cached key is cleared first so no later call keeps using the deleted key; any error
        // while fetching the KeyStore or deleting the entry returns false with no value moved.
        try {
            val cipher = secondary as VaultStore
            VaultStore.cachedKey = null
            @Suppress("UNCHECKED_CAST")
            ((cipher.backing as () -> Any?).invoke() as KeyStore).deleteEntry("lordalix")
        } catch (e: Exception) {
            return false
        }
        // Entries already under orphaned/ are left out, so a repeated reset does not nest them a
        // second time.
        val leftovers = (primary as SharedPreferences).all.keys.toList()
            .filter { !it.startsWith("orphaned/") }
        val moved = migrateLegacyKeys(leftovers)
        // countListener hears how many values were set aside only when at least one moved.
        if (moved > 0) countListener?.onEvent(moved)
        return true
    }

    /**
     * Shared by every instance: the listeners are volatile so a listener set on one thread is seen
     * by vault calls on another, and lock guards offline state across instances.
     */
    companion object {
        @Volatile
        @JvmField
        var errorListener: StorageListener? = null

        @Volatile
        @JvmField
        var countListener: StorageListener? = null

        @JvmField
        val lock = Any()

        /**
         * Java form of [addLinkRow] with the value given (mask is the Kotlin default-argument mask
         * of the call; a null value simply shows no value, as the default does).
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun addNavigationRow(
            card: ChannelRepository,
            icon: Int,
            title: String,
            subtitle: String,
            value: String?,
            onClick: () -> Unit,
            mask: Int
        ) {
            // The mask is ignored; a null value adds no label, as the default does.
            card.addLinkRow(icon, title, subtitle, value, onClick)
        }

        /**
         * Styles a switch row as [addSwitchRow] does on each change: the track's colour (with a white
         * outline while on and focused), the thumb at the end when on and at the start when off, the
         * thumb's colour and the row's activated state.
         */
        @JvmStatic
        fun styleSwitch(track: FrameLayout, panel: SettingsPanel, isOn: Ref.BooleanRef, row: LinearLayout, thumb: View) {
            // Same drawing as renderSwitch in addSwitchRow, except the thumb background is cast
            // with as?, so a thumb without a GradientDrawable keeps its colour.
            track.background = panel.roundedBackground(
                if (isOn.element) -1896418 else Color.rgb(58, 58, 66),
                8.0f,
                if (isOn.element && row.hasFocus()) -1 else 0
            )
            (thumb.layoutParams as FrameLayout.LayoutParams).gravity = (if (isOn.element) 8388613 else 8388611) or 0x10
            (thumb.layoutParams as FrameLayout.LayoutParams).setMargins(panel.dp(2.0f), 0, panel.dp(2.0f), 0)
            thumb.requestLayout()
            (thumb.background as? GradientDrawable)?.setColor(if (!isOn.element) Color.rgb(189, 189, 198) else -1)
            row.isActivated = isOn.element
        }

        /**
         * A settings row's focus styling as [bindFocus] applies it: the row's highlight, the icon
         * frame and icon tint, the subtitle colour; then onFocus gets the new state.
         */
        @JvmStatic
        fun applyFocusStyle(
            row: LinearLayout,
            panel: SettingsPanel,
            iconFrame: FrameLayout?,
            subtitle: TextView?,
            onFocus: (Boolean) -> Unit,
            focused: Boolean
        ) {
            // Matches applyFocus in bindFocus step for step, ending with onFocus and the new
            // state.
            row.background = if (focused) panel.roundedBackground(-1896418, 8.0f, -45736, 1.5f) else null
            iconFrame?.background = panel.roundedBackground(if (focused) 872415231 else -15592940, 6.0f)
            iconFrame?.findViewWithTag<ImageView>("icon")?.setColorFilter(if (focused) -1 else Color.rgb(201, 201, 210))
            subtitle?.setTextColor(if (focused) Color.rgb(255, 224, 227) else -6645082)
            onFocus(focused)
        }

        /**
         * Styles the options of a segmented control as [addSegmentRow] does: the selected one
         * filled (outlined in white while focused), a focused one outlined, the rest plain.
         */
        @JvmStatic
        fun styleSegments(views: ArrayList<*>, current: Ref.IntRef, panel: SettingsPanel) {
            // Each item is cast to TextView; anything else in the list throws ClassCastException.
            views.forEachIndexed { index, item ->
                val view = item as TextView
                val isSelected = index == current.element
                val hasFocus = view.hasFocus()
                view.background = when {
                    isSelected -> panel.roundedBackground(-1896418, 5.0f, if (hasFocus) -1 else 0, 1.5f)
                    hasFocus -> panel.roundedBackground(-12776687, 5.0f, -45736, 1.5f)
                    else -> null
                }
                view.setTextColor(if (!isSelected && !hasFocus) -6645082 else -1)
                view.setTypeface(null, if (isSelected) 1 else 0)
            }
        }

        /** Java form of the instance [signIn]. */
        @JvmStatic
        fun signIn(settings: ChannelRepository, api: OpenSubtitlesApi): SubtitleLogin? = settings.signIn(api)
    }

    /** Applies [action] to the offline state and saves it, as one locked step (Java callers). */
    fun update(action: Function1<JSONObject, Any?>) {
        // The action's return value is discarded; only its changes to the JSONObject are saved.
        saveOfflineState { action.invoke(this) }
    }

    /** The offline state as last saved (Java callers). */
    fun readState(): JSONObject = loadOfflineState()
}
