/*
 * Checks FeedbackActivity against a local GreenMail SMTP server. An empty message is refused with
 * a toast and the activity stays open. A filled message closes the activity and sends mail. The
 * mail.smtp.* system properties point the app's mail at GreenMail's dynamic port, so they are set
 * before any click. After the second click, the test polls for two received messages and the
 * thank-you toast, then checks the recipients and body of the first message.
 */
package com.velrarex.technex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.velrarex.technex.activities.FeedbackActivity;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Port 0 with dynamicPort lets GreenMail pick a free port, which is read back through
     * getSmtp().getPort().
     */
    GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());

    @After
    public void stop() {
        // Stopping in @After frees the port even when an assertion fails part way through the
        // test.
        mail.stop();
    }

    @Test
    public void feedbackIsMailedToTheDevelopers() throws Exception {
        mail.start();
        mail.setUser("suggestions@festival.example", "YOUR_PASSWORD");
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        System.setProperty("mail.smtp.starttls.enable", "false");

        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        shadowOf(AccountManager.get(a)).addAccount(new Account("reader@example.org", "com.google"));
        a.findViewById(R.id.buttonSend).performClick();
        assertEquals("Field is empty!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.editTextMessage)).setText("Great fest");
        a.findViewById(R.id.buttonSend).performClick();
        assertTrue(a.isFinishing());
        // The mail arrives after the activity has finished, so the test polls until both messages
        // and the toast are present instead of asserting at once.
        TestSupport.waitFor(() -> mail.getReceivedMessages().length == 2
                && "Thanks for your feedback.".equals(ShadowToast.getTextOfLatestToast()));
        MimeMessage m = mail.getReceivedMessages()[0];
        assertEquals("[dev1@festival.example, dev2@festival.example]",
                Arrays.toString(m.getRecipients(Message.RecipientType.TO)));
        // Body lines come back with CRLF endings. Removing "\r" lets the expected text use plain
        // "\n".
        assertEquals("From reader@example.org\nGreat fest", GreenMailUtil.getBody(m).replace("\r", ""));
    }
}
