package com.renlatec;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void realApplicationStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RenlaTecApplication);
    }
}
