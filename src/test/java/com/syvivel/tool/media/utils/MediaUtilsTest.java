/*
 * Runs the media helpers on real audio and video that TestHost generates under a fresh root for
 * each test. It covers reading length, name and size, renaming and deleting through callbacks,
 * adding a WAV header to raw PCM, and listing one media type in a folder tree. Lengths are
 * compared in milliseconds against what TestHost measures in seconds.
 */
package com.syvivel.tool.media.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvivel.tool.media.emun.MediaFileTypeEnum;
import com.syvivel.tool.media.entity.MediaFileEntity;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import www.imxiaoyu.com.musiceditor.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    private File root;

    @Before
    public void setUp() {
        root = TestHost.setUp();
    }

    @Test
    public void initReadsLengthInMillisecondsNameWithoutSuffixAndSizeInBytes() throws Exception {
        File song = TestHost.tone(new File(root, "Music"), "my song.mp3", 2.0);
        MusicEntity music = MediaUtils.initMusic(song.getPath());
        // TestHost.duration returns seconds, so it is scaled to ms and allowed 50 ms of
        // difference.
        assertEquals(TestHost.duration(song) * 1000, music.getTime(), 50);
        // getDurationByPath must give exactly the length that initMusic stored.
        assertEquals(music.getTime(), MediaUtils.getDurationByPath(song.getPath()));
        // The name drops only the suffix, and the space stays.
        assertEquals("my song", music.getName());
        assertEquals(song.length(), music.getSize());
        assertEquals(song.getParent(), music.getParentPath());

        File clip = TestHost.video(new File(root, "Movies"), "clip.mp4", 3.0);
        VideoEntity video = MediaUtils.initVideo(clip.getPath());
        assertEquals(TestHost.duration(clip) * 1000, video.getDuration(), 50);
        assertEquals("clip", video.getName());
        assertEquals(clip.length(), video.getSize());

        // a missing file and a file that is no media are no music (callers skip them)
        assertNull(MediaUtils.initMusic(new File(root, "Music/none.mp3").getPath()));
        File text = new File(root, "Music/notes.mp3");
        Files.write(text.toPath(), "not audio".getBytes());
        assertNull(MediaUtils.initMusic(text.getPath()));
        assertNull(MediaUtils.initVideo(text.getPath()));
        assertEquals(0, MediaUtils.getDurationByPath(text.getPath()));
    }

    @Test
    public void renameAndDeleteRefuseMissingSourcesAndTakenNames() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(root, "Music");
        File a = TestHost.tone(dir, "a.mp3", 0.5);
        File b = TestHost.tone(dir, "b.mp3", 0.5);
        List<Boolean> results = new ArrayList<>();

        // Renaming onto the existing b.mp3 fails and leaves a in place. A new name with a
        // different suffix succeeds. After that a is gone, so the third rename fails.
        MediaUtils.renameMusic(a.getPath(), b.getPath(), results::add);
        File c = new File(dir, "c.wav");
        MediaUtils.renameMusic(a.getPath(), c.getPath(), results::add);
        MediaUtils.renameMusic(a.getPath(), new File(dir, "d.mp3").getPath(), results::add);
        // The results are checked straight after the calls, with no wait.
        assertEquals(Arrays.asList(false, true, false), results);
        assertFalse(a.exists());
        assertTrue(b.exists() && c.exists());

        results.clear();
        // The second delete finds no file and reports false.
        MediaUtils.deleteMusic(activity, c.getPath(), results::add);
        MediaUtils.deleteMusic(activity, c.getPath(), results::add);
        assertEquals(Arrays.asList(true, false), results);
        assertFalse(c.exists());
    }

    @Test
    public void pcmGetsAWavHeaderThatMatchesItsLayout() throws Exception {
        File pcm = new File(root, "cache/in.pcm");
        pcm.getParentFile().mkdirs();
        // Makes 1.5 s of a 440 Hz tone as raw stereo, 48 kHz, signed 16-bit little-endian audio:
        // 48000 × 2 channels × 2 bytes × 1.5 s = 288000 bytes.
        TestHost.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=1.5",
                "-ac", "2", "-ar", "48000", "-f", "s16le", pcm.getPath());
        File wav = new File(root, "cache/out.wav");
        // The constructor arguments match that layout. A wrong one would show up below as a wrong
        // rate, channel count or duration.
        new PcmToWavUtils(48000, 2, 16).convertToWave(pcm.getPath(), wav.getPath());

        // The header adds exactly 44 bytes in front of the samples.
        assertEquals(pcm.length() + 44, wav.length());
        assertEquals("pcm_s16le", TestHost.audioStream(wav, "codec_name"));
        assertEquals("48000", TestHost.audioStream(wav, "sample_rate"));
        assertEquals("2", TestHost.audioStream(wav, "channels"));
        assertEquals(1.5, TestHost.duration(wav), 0.01);
    }

    @Test
    public void folderListHoldsOnlyTheTypeOutsideTheFilterNewestFirst() throws Exception {
        File dir = new File(root, "Editor");
        File old = TestHost.tone(new File(dir, "sub"), "old.mp3", 0.3);
        File young = TestHost.tone(dir, "young.wav", 0.3);
        TestHost.tone(new File(dir, "cache"), "skip.mp3", 0.3);
        TestHost.video(dir, "clip.mp4", 0.5);
        // Fixed modification times make young.wav (2e9 ms) newer than old.mp3 (1e9 ms), so the
        // expected order is known.
        old.setLastModified(1_000_000_000L);
        young.setLastModified(2_000_000_000L);

        // In the expected result the subfolder is searched, the cache folder given as the filter
        // is skipped, and the video is left out as the wrong type. Paths come back absolute,
        // newest first.
        List<MediaFileEntity> list = MediaQueryUtils.getMediaList(MediaFileTypeEnum.MUSIC, dir.getPath(),
                new File(dir, "cache").getPath());
        List<String> paths = new ArrayList<>();
        for (MediaFileEntity entity : list) {
            paths.add(entity.getPath());
        }
        assertEquals(Arrays.asList(young.getAbsolutePath(), old.getAbsolutePath()), paths);
    }
}
