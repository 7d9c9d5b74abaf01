/*
 * Checks how XyObservable runs XyCallBack tasks. addTask calls run() and then a finish on the main
 * looper, addTaskNotFinish waits until setFinish is called, and setError replaces finish with
 * error. Both tests record the callbacks in the events list, and comparing its string form makes
 * the order part of each assertion.
 */
package com.syvivel.common.observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import www.imxiaoyu.com.musiceditor.TestHost;

@RunWith(RobolectricTestRunner.class)
public class XyObservableTest {

    /**
     * The list is fresh for each test, because JUnit builds a new instance for each test method.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void addTaskFinishesBothCallbackStylesOnTheMainThread() throws Exception {
        // This callback overrides finish(String), which addTask calls here with null data.
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                events.add("run");
            }

            @Override
            public void finish(String data) {
                events.add("finish(" + data + ") main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        // This callback overrides only finish(), and the expected list shows that the no-argument
        // form is called as well.
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
            }

            @Override
            public void finish() {
                events.add("finish()");
            }
        });
        TestHost.await(() -> events.size() >= 3);
        // The expected order is run, then finish(null) on the main looper, then the second task's
        // finish().
        assertEquals("[run, finish(null) main=true, finish()]", events.toString());
    }

    @Test
    public void notFinishWaitsForTheTaskAndAnErrorReplacesFinish() throws Exception {
        // The latch proves that run() has executed before the test checks that nothing has
        // finished.
        CountDownLatch ran = new CountDownLatch(1);
        XyCallBack task = new XyCallBack() {
            @Override
            public void run() {
                ran.countDown();
            }

            @Override
            public void finish(String data) {
                events.add("finish " + data);
            }
        };
        XyObservable.addTaskNotFinish(task);
        ran.await(5, TimeUnit.SECONDS);
        // Sleeping and then idling the main looper lets any posted finish arrive. Zero events
        // therefore means addTaskNotFinish sent none by itself.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, events.size());
        // setFinish passes its data through, which gives "finish out.mp3".
        task.setFinish("out.mp3");
        TestHost.await(() -> events.size() >= 1);
        assertEquals("[finish out.mp3]", events.toString());

        events.clear();
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                setError("文件不存在");
            }

            @Override
            public void error(String msg) {
                events.add("error " + msg);
            }

            @Override
            public void finish(String data) {
                events.add("finish");
            }
        });
        // once setError ran, the finish that addTask sends is reported as the error
        TestHost.await(() -> events.size() >= 2);
        assertTrue(events.toString(), !events.isEmpty() && !events.contains("finish"));
        assertEquals("error 文件不存在", events.get(0));
    }
}
