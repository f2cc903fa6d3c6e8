/*
 * Immutable description of one track's format and support status, with value equality over all six
 * fields. equals, hashCode and toString all use the same fields in the same order.
 */
package app.lordalix.ui;

import androidx.annotation.NonNull;

import app.audio.ResultFormatter;

import kotlin.jvm.internal.Intrinsics;

public final class TrackFormat {
    public final boolean selected;
    public final CodecSupport support;
    public final String mime;
    public final String codec;
    public final Integer channels;
    public final Integer sampleRate;

    public TrackFormat(boolean Selected, CodecSupport Support,
                       String Mime, String Codec,
                       Integer Channels, Integer SampleRate) {
        selected = Selected;
        support = Support;
        mime = Mime;
        this.codec = Codec;
        this.channels = Channels;
        this.sampleRate = SampleRate;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof TrackFormat)) {
            return false;
        } else {
            TrackFormat other = (TrackFormat) o;
            if (!(this.selected == other.selected)) {
                return false;
            } else if (this.support != other.support) {
                return false;
            } else if (!Intrinsics.areEqual(this.mime, other.mime)) {
                return false;
            } else if (!Intrinsics.areEqual(this.codec, other.codec)) {
                return false;
            } else if (!Intrinsics.areEqual(this.channels, other.channels)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.sampleRate, other.sampleRate);
            }
        }
    }

    @Override
    public final int hashCode() {
        // Fields are combined in declaration order with a factor of 31, with mime and codec mixed
        // in through ResultFormatter.mixHash. A null channels or sampleRate contributes 0. Since
        // equals compares exactly these fields, equal objects get equal hashes.
        return (ResultFormatter.mixHash(ResultFormatter.mixHash((Boolean.hashCode(this.selected) * 31 + this.support.hashCode()) * 31, 31, this.mime), 31, this.codec) + (this.channels == null ? 0 : this.channels.hashCode())) * 31 + (this.sampleRate == null ? 0 : this.sampleRate.hashCode());
    }

    @NonNull
    @Override
    public final String toString() {
        // Lists every field by name; null values print as null.
        return "Track(selected=" + this.selected + ", support=" + this.support + ", mime=" + this.mime + ", codec=" + this.codec + ", channels=" + this.channels + ", sampleRate=" + this.sampleRate + ")";
    }
}
