/*
 * Contract for building a channel handler from an Mtop proxy and response headers.
 */
package mtopsdk.mtop.channel;

import anetwork.channel.h;

import java.util.Map;

import mtopsdk.mtop.MtopProxy;

public interface ChannelHandlerFactory {
    public h createChannelHandler(MtopProxy mtop, Map<String, String> respHeader);
}
