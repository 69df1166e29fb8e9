package com.torletro.filemanager.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PausableThreadPoolExecutorTest {

    @Test
    public void pausedPoolHoldsTaskUntilResume() throws Exception {
        // Built as ThumbnailManager builds its pool: one worker and a bounded queue.
        PausableThreadPoolExecutor pool = new PausableThreadPoolExecutor(1, 1, 1000,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1000));
        CountDownLatch ran = new CountDownLatch(1);

        pool.pause();
        pool.execute(ran::countDown);
        assertFalse(ran.await(300, TimeUnit.MILLISECONDS));

        pool.resume();
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        pool.shutdown();
    }
}
