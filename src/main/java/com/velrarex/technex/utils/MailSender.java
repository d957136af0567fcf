package com.velrarex.technex.utils;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

/**
 * Sends a text mail over SMTP with authentication. Host, port, TLS and authentication are JavaMail
 * properties; a system property of the same name overrides each.
 */
public class MailSender extends Authenticator {

    private String user;
    private String password;

    public MailSender(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * Sends one message from sender to the comma-separated recipients.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        Properties props = new Properties();
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.smtp.host", "smtp.gmail.com");
        props.setProperty("mail.smtp.port", "587");
        props.setProperty("mail.smtp.starttls.enable", "true");
        for (String key : props.stringPropertyNames()) {
            String value = System.getProperty(key);
            if (value != null) {
                props.setProperty(key, value);
            }
        }
        Session session = Session.getInstance(props, this);
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject);
        // The text goes in as a data source: android-mail's text handler does not load on a desktop
        // JVM (a VerifyError), and a data source is written out without one.
        message.setDataHandler(new DataHandler(new ByteArrayDataSource(body, "text/plain; charset=UTF-8")));
        Transport.send(message);
    }
}
