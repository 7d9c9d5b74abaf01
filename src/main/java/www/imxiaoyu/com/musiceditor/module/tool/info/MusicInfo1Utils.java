/*
 * Logs an MP3 file's length, bitrate with VBR or CBR mode, sample rate and which ID3v1, ID3v2 or
 * custom tags it carries, all at error level through ALog.
 */
package www.imxiaoyu.com.musiceditor.module.tool.info;

import com.syvivel.common.utils.ALog;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.IOException;

public class MusicInfo1Utils {

    public static void test(String filePath) throws InvalidDataException, UnsupportedTagException, IOException {
        // Mp3File parses in its constructor, so a missing or malformed file throws to the caller
        // before anything is logged.
        Mp3File mp3file = new Mp3File(filePath);
        ALog.e("Length of this mp3 is: " + mp3file.getLengthInSeconds() + " seconds");
        ALog.e("Bitrate: " + mp3file.getBitrate() + " kbps " + (mp3file.isVbr() ? "(VBR)" : "(CBR)"));
        ALog.e("Sample rate: " + mp3file.getSampleRate() + " Hz");
        ALog.e("Has ID3v1 tag?: " + (mp3file.hasId3v1Tag() ? "YES" : "NO"));
        ALog.e("Has ID3v2 tag?: " + (mp3file.hasId3v2Tag() ? "YES" : "NO"));
        ALog.e("Has custom tag?: " + (mp3file.hasCustomTag() ? "YES" : "NO"));
    }
}
