package com.melnetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.bravadex.tmreader.common.network.request.AesCipher;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRuntimeTest {

    @Test
    public void runtimeKeysEncryptRequestsAndSignatureCheckFails() {
        // The request cipher runs on the runtime's AES key and IV (16 bytes each).
        String encrypted = AesCipher.encryptString("{\"bookId\":\"1\"}");
        assertNotEquals("{\"bookId\":\"1\"}", encrypted);
        assertEquals("{\"bookId\":\"1\"}", AesCipher.decryptString(encrypted));
        assertEquals(16, AppRuntime.getAESPassword().length());

        // Sign keys are fixed for the process and differ by index; an index without a key is null.
        assertEquals(AppRuntime.getSignKey(12), AppRuntime.getSignKey(12));
        assertNotEquals(AppRuntime.getSignKey(1), AppRuntime.getSignKey(12));
        assertNull(AppRuntime.getSignKey(-1));

        assertFalse(AppRuntime.checkSignature(RuntimeEnvironment.getApplication()));
    }
}
