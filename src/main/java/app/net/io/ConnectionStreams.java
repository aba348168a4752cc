/*
 * Exposes a connection's character reader and writer, lets callers wrap either stream, and returns
 * sender and receiver objects.
 */
package app.net.io;

import com.xiaomi.smack.f_2;

import java.io.Reader;
import java.io.Writer;

public interface ConnectionStreams {

    /**
     * 获取字符输出流
     */
    public Writer getWriter();

    /**
     * 获取字符输入流
     */
    public Reader getReader();

    public Reader wrapReader(Reader wr);

    public Writer wrapWriter(Writer wr);

    public f_2 getSender();

    public f_2 getReceiver();

}
