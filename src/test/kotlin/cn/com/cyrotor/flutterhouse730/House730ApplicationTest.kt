/*
 * Boots the Robolectric application and checks that start-up stores it as appContext, roots MMKV
 * at filesDir plus /mmkv, creates the speech utility and makes AppLogger write under the
 * com.house730.app tag.
 */
package cn.com.cyrotor.flutterhouse730

import app.util.AppLogger
import com.iflytek.cloud.SpeechUtility
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class House730ApplicationTest {

    @Test
    fun startUpSetsContextLoggerStorageAndSpeech() {
        val app = RuntimeEnvironment.getApplication() as House730Application

        assertSame(app, House730Application.appContext)
        assertEquals(app.filesDir.absolutePath + "/mmkv", MMKV.getRootDir())
        assertNotNull(SpeechUtility.getUtility())
        AppLogger.log("started")
        // last() picks this call's entry even when the tag already holds earlier messages.
        assertEquals("started", ShadowLog.getLogsForTag("com.house730.app").last().msg)
    }
}
