package ru.welsavia.channelone.tv1player.util.hlsParser;

import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory;

/**
 * The HLS playlist parser factory the player gives its HLS sources. The player library here (the
 * exoplayer2 stand-in) parses no playlist, so its factory interface asks for nothing and this
 * class has nothing to make.
 */
public class CustomHlsPlaylistParserFactory implements HlsPlaylistParserFactory {
}
