/*
 * Decides for each packet it is given whether that packet is accepted.
 */
package app.net.filter;

import com.xiaomi.smack.packet.d_2;

/**
 * 包过滤器
 */
public interface PacketFilter {

    public boolean accept(d_2 packet);

}
