/*
 * Stores byte arrays and Java-serialized objects as files in one directory, bounded by total bytes
 * and file count, with optional expiry. openWithLimits keeps one instance per absolute path and
 * process id, so callers of the same directory share counters. write adjusts CacheDir's totals and
 * calls reserve to evict least recently used files, and read goes through touchFile, so reads
 * refresh a file's use time. Entries with expiry carry a HeaderCodec text header; read checks it,
 * deletes stale files and strips it before returning data.
 */
package com.talteria.clorisapp.util.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DiskCache {

    /**
     * Keyed by absolute path plus '_' and the process id; a repeated key returns the existing
     * instance and ignores new limit arguments.
     */
    private static Map<String, DiskCache> instances = new HashMap<String, DiskCache>();

    private CacheDir dir;

    public static DiskCache open(File cachesDir) {
        // Limit of 50,000,000 bytes with an effectively unlimited file count.
        return DiskCache.openWithLimits(cachesDir, 50000000, Integer.MAX_VALUE);
    }

    public static DiskCache openWithLimits(File cachesDir, long sizeLimit, int countLimit) {
        DiskCache diskCache = instances.get(cachesDir.getAbsoluteFile() + DiskCache.pidSuffix());
        if (diskCache == null) {
            diskCache = new DiskCache(cachesDir, sizeLimit, countLimit);
            instances.put(cachesDir.getAbsolutePath() + DiskCache.pidSuffix(), diskCache);
        }
        return diskCache;
    }

    private static String pidSuffix() {
        return "_" + android.os.Process.myPid();
    }

    private DiskCache(File cachesDir, long sizeLimit, int countLimit) {
        if (!cachesDir.exists() && !cachesDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cachesDir.getAbsolutePath());
        }
        this.dir = new CacheDir(cachesDir, sizeLimit, countLimit);
    }

    /**
     * An existing file's size and count are subtracted first because reserve adds the file back as
     * new. reserve runs in finally even if writing failed, so the file is counted at whatever
     * length it has.
     */
    public void write(String id, byte[] data) {
        File file = dir.fileFor(id);
        if (file.exists()) {
            dir.totalSize.addAndGet(-dir.sizeOf(file));
            dir.fileCount.addAndGet(-1);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            dir.reserve(file);
        }
    }

    public void writeWithExpiry(String key, byte[] data, int expirySeconds) {
        data = HeaderCodec.addHeader(expirySeconds, data);
        write(key, data);
    }

    /**
     * Returns the payload without its header, or null when the file is absent, its header shows it
     * expired (the file is then deleted), or any exception occurs. touchFile runs before the
     * existence check, so each read marks the key as recently used.
     */
    public byte[] read(String id) {
        RandomAccessFile file = null;
        try {
            File f = dir.touchFile(id);
            if (f.exists() == false) {
                return null;
            }
            file = new RandomAccessFile(f, "r");
            byte[] data = new byte[(int) file.length()];
            file.read(data);
            if(HeaderCodec.isExpired(data)){
                remove(id);
                return null;
            }
            return HeaderCodec.stripHeader(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * effectiveMinute is passed on as expirySeconds, and -1 writes the serialized bytes without a
     * header, so they never expire. Serialization errors are printed and nothing is written.
     */
    public void putObject(String key, Serializable value, int effectiveMinute) {
        ObjectOutputStream objectOutput = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            objectOutput = new ObjectOutputStream(byteOut);
            objectOutput.writeObject(value);
            byte[] buf = byteOut.toByteArray();
            if (effectiveMinute != -1) {
                writeWithExpiry(key, buf, effectiveMinute);
            } else {
                write(key, buf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                objectOutput.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Any missing, expired or undeserializable entry yields null.
     */
    public Object getObject(String key){
        byte data[] = read(key);
        if(data!=null){
            Object out = null;
            ByteArrayInputStream byteIn=null;
            ObjectInputStream inputStream=null;
            try{
                byteIn = new ByteArrayInputStream(data);
                inputStream = new ObjectInputStream(byteIn);
                out = inputStream.readObject();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(byteIn!=null){
                    try{
                        byteIn.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
                if(inputStream!=null){
                    try{
                        inputStream.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
            return out;
        }
        return null;
    }

    public boolean remove(String key) {
        return dir.removeKey(key);
    }

    public class CacheDir {
        protected File directory;

        // a synchronized HashMap for multi-threaded access
        private final Map<File, Long> timestamps = Collections
                .synchronizedMap(new HashMap<File, Long>());

        private final long maxSize;
        private final int maxCount;

        // current size of this directory
        private final AtomicLong totalSize; // in bytes
        private final AtomicInteger fileCount;

        private CacheDir(File cachesDir, long sizeLimit, int countLimit) {
            directory = cachesDir;
            maxSize = sizeLimit;
            maxCount = countLimit;

            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();

            scanExisting();
        }

        // scan existing files, count size and number of them
        private void scanExisting() {
            // Runs on its own thread, so the constructor returns before totals are known. When the
            // scan finishes, set() replaces the counters with the scanned values and each file's
            // lastModified becomes its use time. A null listing leaves the counters untouched.
            new Thread(new Runnable() {
                public void run() {
                    int totalSize = 0;
                    int fileCount = 0;
                    File[] files = directory.listFiles();

                    if (files != null) {
                        for (File file : files) {
                            totalSize += sizeOf(file);
                            fileCount++;

                            timestamps.put(file, file.lastModified());
                        }

                        CacheDir.this.totalSize.set(totalSize);
                        CacheDir.this.fileCount.set(fileCount);
                    }
                }
            }).start();
        }
        /**
         * The first loop evicts oldest files until one more file fits under maxCount, and the
         * second until this file's size fits under maxSize. Example with maxSize 50,000,000: a
         * total of 49,990,000 plus a 20,000-byte file is over, so the oldest file (say 15,000
         * bytes) is deleted, leaving 49,975,000. Adding the new file then gives 49,995,000, which
         * fits and becomes the total.
         */
        private void reserve(File file) {
            for (int sc = this.fileCount.get(); sc + 1 > this.maxCount; sc = this.fileCount
                    .addAndGet(-1)) {
                long diff = this.evictOldest();
                this.totalSize.addAndGet(-diff);
            }
            // update file count
            this.fileCount.addAndGet(1);

            long fileSize = this.sizeOf(file);

            // adjust total size
            for (long tc = this.totalSize.get(); tc + fileSize > this.maxSize; tc = this.totalSize
                    .addAndGet(-this.evictOldest())) {
            }
            this.totalSize.addAndGet(fileSize);
            Long ts = System.currentTimeMillis();
            file.setLastModified(ts);
            this.timestamps.put(file, ts);
        }

        /**
         * Stamps the key's file with the current time on disk and in timestamps, which is what
         * makes eviction least recently used rather than oldest written.
         */
        private File touchFile(String key) {
            File file = fileFor(key);
            long ts = System.currentTimeMillis();
            file.setLastModified(ts);
            this.timestamps.put(file, ts);
            return file;
        }

        /**
         * The file name is the key's String.hashCode() in decimal, e.g. key "a" becomes file "97",
         * so keys with equal hash codes share one file.
         */
        private File fileFor(String key) {
            return new File(this.directory, key.hashCode() + "");
        }

        private boolean removeKey(String key) {
            return this.touchFile(key).delete();
        }

        /**
         * Deletes the tracked file with the smallest timestamp and returns its length so callers
         * can lower totalSize, or returns 0 when nothing is tracked. The length is read before
         * delete because a deleted file reports 0.
         */
        private long evictOldest() {
            if (this.timestamps.isEmpty()) {
                return 0;
            }

            File oldest = null;
            Long oldestTs = null;
            Set<Map.Entry<File, Long>> es = this.timestamps.entrySet();

            // Iterating a synchronizedMap's entry set needs the map's lock, or concurrent puts can
            // throw ConcurrentModificationException.
            synchronized (this.timestamps) {
                for (Map.Entry<File, Long> entry : es) {
                    if (oldest == null) {
                        oldest = entry.getKey();
                        oldestTs = entry.getValue();
                    } else {
                        Long candidateTs = entry.getValue();

                        if (candidateTs < oldestTs) {
                            oldest = entry.getKey();
                            oldestTs = candidateTs;
                        }
                    }
                }

            }
            long fileSize = this.sizeOf(oldest);
            oldest.delete();
            this.timestamps.remove(oldest);
            return fileSize;
        }

        private long sizeOf(File file) {
            return file.length();
        }
    }

    // Header layout: 13-digit save time in ms, '-', lifetime in seconds, ' '
    static private class HeaderCodec {
        /**
         * Data without a valid header never expires. Otherwise it expires once the current time
         * exceeds save time plus lifetime × 1000, e.g. header "0000000123456-604800 " expires
         * after 123456 + 604,800,000 = 604,923,456 ms.
         */
        private static boolean isExpired(byte[] raw) {
            String[] parts = HeaderCodec.parseHeader(raw);
            if (parts != null && parts.length == 2) {
                String c = parts[0];
                while (c.startsWith("0")) {
                    c = c.substring(1, c.length());
                }
                long seedTime = Long.valueOf(c);
                long seedTTL = Long.valueOf(parts[1]);

                if (System.currentTimeMillis() > (seedTime + seedTTL * 1000)) {
                    return true;
                }
            }
            return false;
        }

        private static byte[] addHeader(int expirySeconds, byte[] data) {
            byte[] header = makeHeader(expirySeconds).getBytes();
            byte[] retval = new byte[header.length + data.length];
            System.arraycopy(header, 0, retval, 0, header.length);
            System.arraycopy(data, 0, retval, header.length, data.length);
            return retval;
        }

        /**
         * Drops everything up to and including the first space; data without a header is returned
         * unchanged.
         */
        private static byte[] stripHeader(byte[] data) {
            boolean hasHeader = HeaderCodec.hasHeader(data);
            if (hasHeader) {
                int i = HeaderCodec.indexOfChar(data, ' ');
                return HeaderCodec.copyRange(data, i + 1, data.length);
            }
            return data;
        }

        /**
         * Data counts as having a header when it is longer than 15 bytes, has '-' at index 13, and
         * its first space comes after index 14, so at least one lifetime digit follows the dash.
         */
        private static boolean hasHeader(byte[] byteArray) {
            boolean check1 = false;
            boolean check2 = false;
            if (byteArray != null) {
                if (byteArray.length > 15) {
                    check1 = byteArray[13] == (byte) '-';
                    if (check1) {
                        int index = HeaderCodec.indexOfChar(byteArray, ' ');
                        check2 = index > 14;
                    }
                }
            }
            return check1 && check2;
        }

        /**
         * Returns the save-time text from bytes 0 to 12 and the lifetime text from byte 14 up to
         * the first space, or null when there is no header.
         */
        private static String[] parseHeader(byte[] byteArray) {
            if (HeaderCodec.hasHeader(byteArray)) {
                String timestamp = new String(HeaderCodec.copyRange(byteArray, 0, 13));
                int i = HeaderCodec.indexOfChar(byteArray, ' ');

                String ttl = new String(HeaderCodec.copyRange(byteArray, 14, i));
                return new String[]{timestamp, ttl};
            }
            return null;
        }

        private static int indexOfChar(byte[] raw, char c) {
            for (int i = 0; i < raw.length; i++) {
                if (raw[i] == (byte) c) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Copies b[start, end) into a new array; where end runs past b, the tail stays zero. An
         * end below start throws IllegalArgumentException.
         */
        private static byte[] copyRange(byte[] b, int start, int end) {
            int len = end - start;
            if (len < 0) {
                throw new IllegalArgumentException(start + " > " + end);
            } else {
                byte[] newb = new byte[len];
                System.arraycopy(b, start, newb, 0, Math.min(b.length - start, len));
                return newb;
            }
        }

        /**
         * Zero-pads the millisecond time to 13 digits, e.g. time 123456 with 604800 seconds gives
         * "0000000123456-604800 ".
         */
        private static String makeHeader(int expirySeconds) {
            long time = System.currentTimeMillis();
            String timestamp = "" + time;
            while (timestamp.length() < 13) {
                timestamp = "0" + timestamp;
            }
            return timestamp + "-" + expirySeconds + " ";
        }
    }
}
