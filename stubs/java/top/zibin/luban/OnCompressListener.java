package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for the Luban image compressor: only the members this app calls. All three are called
 * on the main thread.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
