/*
 * Wraps native camera calls for one Item, each keyed by the item's serial number. connect picks a
 * start call by serial prefix, and startLivestream posts the stream start to the main thread. The
 * toggle, talk, audio, recording and PTZ methods each map to one or two native calls. Tilt and
 * zoom are tracked only here, as flags that start false, so they reflect the presses sent rather
 * than the camera itself.
 */
package com.talteria.clorisapp.mvp.device.vstarcam.presenter;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.vstarcam.contract.CameraControl;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.common.FileUtil;
import com.talteria.clorisapp.util.common.TimeUtil;
import com.talteria.clorisapp.util.common.ToastUtil;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

import vstc2.nativecaller.NativeCaller;

public class CameraSession implements CameraControl {
    private final Item item;
    private boolean zoomToggled;
    private boolean tiltToggled;

    public CameraSession(Item deviceItem) {
        item = deviceItem;
    }

    @Override
    public int connect() {
        try {
            // Waits 100 ms before starting the connection; an interrupt is printed and the
            // connection goes ahead anyway.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 按序列号前缀选择连接参数
        int cameraType;
        // The serial is lowercased, so prefix matching ignores case; for example, "VSTG12345"
        // takes the vstg branch. The vstb and vstc prefixes share one init string, vstf and vstd
        // pass 1 as the last argument while the others pass 0, and any other prefix uses StartPPPP
        // without an init string.
        if (item.getSerialnumber().toLowerCase().startsWith("vstb")
                || item.getSerialnumber().toLowerCase().startsWith("vstc")) {
            cameraType = NativeCaller.StartPPPPExt(item.getSerialnumber(), item.getUser(), item.getPassword(),
                    1, "",
                    "ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL",
                    0);
        } else if (item.getSerialnumber().toLowerCase().startsWith("vstg")) {
            cameraType = NativeCaller.StartPPPPExt(item.getSerialnumber(), item.getUser(), item.getPassword(),
                    1, "",
                    "EEGDFHBOKCIGGFJPECHIFNEBGJNLHOMIHEFJBADPAGJELNKJDKANCBPJGHLAIALAADMDKPDGOENEBECCIK:vstarcam2018",
                    0);
        } else if (item.getSerialnumber().toLowerCase().startsWith("vstf")) {
            cameraType = NativeCaller.StartPPPPExt(item.getSerialnumber(), item.getUser(), item.getPassword(),
                    1, "",
                    "HZLXEJIALKHYATPCHULNSVLMEELSHWIHPFIBAOHXIDICSQEHENEKPAARSTELERPDLNEPLKEILPHUHXHZEJEEEHEGEM-$$",
                    1);
        } else if (item.getSerialnumber().toLowerCase().startsWith("vste")) {
            cameraType = NativeCaller.StartPPPPExt(item.getSerialnumber(), item.getUser(), item.getPassword(),
                    1, "",
                    "EEGDFHBAKKIOGNJHEGHMFEEDGLNOHJMPHAFPBEDLADILKEKPDLBDDNPOHKKCIFKJBNNNKLCPPPNDBFDL",
                    0);
        } else if (item.getSerialnumber().toLowerCase().startsWith("vstd")) {
            cameraType = NativeCaller.StartPPPPExt(item.getSerialnumber(), item.getUser(), item.getPassword(),
                    1, "",
                    "HZLXSXIALKHYEIEJHUASLMHWEESUEKAUIHPHSWAOSTEMENSQPDLRLNPAPEPGEPERIBLQLKHXELEHHULOEGIAEEHYEIEK-$$",
                    1);
        } else if (item.getSerialnumber().toLowerCase().startsWith("vsta")) {
            cameraType = NativeCaller.StartPPPPExt(item.getSerialnumber(), item.getUser(), item.getPassword(),
                    1, "",
                    "EFGFFBBOKAIEGHJAEDHJFEEOHMNGDCNJCDFKAKHLEBJHKEKMCAFCDLLLHAOCJPPMBHMNOMCJKGJEBGGHJHIOMFBDNPKNFEGCEGCBGCALMFOHBCGMFK",
                    0);
        } else {
            cameraType = NativeCaller.StartPPPP(item.getSerialnumber(), item.getUser(), item.getPassword(), 1, "", 0);
        }
        // The native result goes back to the caller unchanged.
        return cameraType;
    }

    @Override
    public void startLivestream() {
        // Observable.empty completes at once, and observeOn moves that completion onto the Android
        // main thread, so the native stream start runs there with the fixed arguments 10 and 1.
        Observable.empty().observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        NativeCaller.StartPPPPLivestream(item.getSerialnumber(), 10, 1);
                    }
                }).subscribe();
    }

    @Override
    public void disconnect() {
        // The stream is stopped before the session itself.
        NativeCaller.StopPPPPLivestream(item.getSerialnumber());
        NativeCaller.StopPPPP(item.getSerialnumber());
    }

    @Override
    public void ptzControl(int direction) {
        NativeCaller.PPPPPTZControl(item.getSerialnumber(), direction);
    }

    @Override
    public void toggleTilt() {
        // The first call sends 28 and sets the flag, the next sends 29 and clears it, and the two
        // keep alternating after that.
        if (tiltToggled) {
            tiltToggled = false;
            NativeCaller.PPPPPTZControl(item.getSerialnumber(), 29);
        } else {
            tiltToggled = true;
            NativeCaller.PPPPPTZControl(item.getSerialnumber(), 28);
        }
    }

    @Override
    public void toggleZoom() {
        // Same alternation as tilt, with 26 sent first and then 27.
        if (zoomToggled) {
            zoomToggled = false;
            NativeCaller.PPPPPTZControl(item.getSerialnumber(), 27);
        } else {
            zoomToggled = true;
            NativeCaller.PPPPPTZControl(item.getSerialnumber(), 26);
        }
    }

    @Override
    public void startTalk() {
        NativeCaller.PPPPStartTalk(item.getSerialnumber());
    }

    @Override
    public void stopTalk() {
        NativeCaller.PPPPStopTalk(item.getSerialnumber());
    }

    @Override
    public void startAudio() {
        NativeCaller.PPPPStartAudio(item.getSerialnumber());
    }

    @Override
    public void stopAudio() {
        NativeCaller.PPPPStopAudio(item.getSerialnumber());
    }

    @Override
    public void startRecording() {
        // Example: a name localized to "Door" and TimeUtil.now() of 1234567 give "Door_1234.mp4"
        // in the recording directory, because integer division drops the remainder.
        File videoRecord = new File(FileUtil.getDirectory("/vstc/recording/"),
                String.format("%s_%s.mp4", LanguageHelper.localize(item.getName()), TimeUtil.now() / 1000L));
        NativeCaller.RecordLocal(item.getSerialnumber(), videoRecord.getAbsolutePath(), 1);
    }

    @Override
    public void stopRecording() {
        // Flag 0 with an empty path ends the recording that flag 1 started.
        NativeCaller.RecordLocal(item.getSerialnumber(), "", 0);
        ToastUtil.showShort(String.format("录像保存在%s下", FileUtil.getDirectory("/vstc/recording/")));
    }

    @Override
    public void sendTalkAudio(byte[] audioData, int length) {
        // A length of zero or less sends nothing.
        if (length > 0) {
            NativeCaller.PPPPTalkAudioData(item.getSerialnumber(), audioData, length);
        }
    }

    @Override
    public void ptzStart(int direction) {
        // ptzStart and ptzStop send the given code through the same native call, so the caller
        // alone picks the code.
        NativeCaller.PPPPPTZControl(item.getSerialnumber(), direction);
    }

    @Override
    public void ptzStop(int direction) {
        NativeCaller.PPPPPTZControl(item.getSerialnumber(), direction);
    }

    @Override
    public void setCameraParam(int address) {
        // Sends the fixed command 16 with the address as its value.
        NativeCaller.PPPPCameraControl(item.getSerialnumber(), 16, address);
    }

}
