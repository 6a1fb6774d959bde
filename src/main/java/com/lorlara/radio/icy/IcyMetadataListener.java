/*
 * IcyDataSourceFactory calls it during read, once for each field of every metadata block.
 */
package com.lorlara.radio.icy;

/**
 * Receives each key of the in-stream ICY metadata, such as StreamTitle, with its value.
 */
public interface IcyMetadataListener {
    void onMetadata(String key, String value);
}
