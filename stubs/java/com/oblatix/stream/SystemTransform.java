package com.oblatix.stream;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the camera stream library's SDK part (com.oblatix.stream): only the members this app's com.oblatix.hcnet code uses. The stand-in converter does not re-package the stream: after start it hands on the header
 * (type 1), then every input block unchanged (type 2), and on stop an end mark (endFlag 1).
 * Handles are non-zero; 0 means failure. Results are 0 on success, -1 for an unknown handle.
 */
public class SystemTransform {

    public interface OutputDataCB {

        void onOutputData(byte[] data, int length, int type, int endFlag);
    }

    private static class Converter {
        byte[] header;
        OutputDataCB output;
        volatile boolean started;
    }

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Converter> CONVERTERS = new ConcurrentHashMap<>();

    public static byte[] getHeaderForRecording(byte[] header, int streamType) {
        return header.clone();
    }

    public static long create(byte[] header, int length, int streamType, OutputDataCB output) {
        Converter converter = new Converter();
        converter.header = new byte[length];
        System.arraycopy(header, 0, converter.header, 0, length);
        converter.output = output;
        long handle = NEXT_HANDLE.getAndIncrement();
        CONVERTERS.put(handle, converter);
        return handle;
    }

    /**
     * 不加密，密钥不起作用
     */
    public static int setEncryptKey(long handle, int keyType, byte[] key, int keyBits) {
        return CONVERTERS.containsKey(handle) ? 0 : -1;
    }

    public static int start(long handle) {
        Converter converter = CONVERTERS.get(handle);
        if (converter == null) {
            return -1;
        }
        converter.started = true;
        converter.output.onOutputData(converter.header, converter.header.length, 1, 0);
        return 0;
    }

    public static int inputData(long handle, int dataType, byte[] data, int length) {
        Converter converter = CONVERTERS.get(handle);
        if (converter == null || !converter.started) {
            return -1;
        }
        converter.output.onOutputData(data, length, 2, 0);
        return 0;
    }

    public static int stop(long handle) {
        Converter converter = CONVERTERS.get(handle);
        if (converter == null) {
            return -1;
        }
        converter.started = false;
        converter.output.onOutputData(new byte[0], 0, 2, 1);
        return 0;
    }

    public static int release(long handle) {
        return CONVERTERS.remove(handle) != null ? 0 : -1;
    }
}
