package gov.va.med.br.util;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sends plain text mail through an SMTP server.
 */
public class EmailSender {

    private static final Logger log = LogManager.getLogger(EmailSender.class);

    private EmailSender() {
    }

    /**
     * Sends one message. A failure is logged, not thrown: the mail is a notice only.
     *
     * @param smtpServer the SMTP host, optionally followed by ":port" (25 when none is given)
     * @param to one or more addresses, separated by commas
     */
    public static void sendEmail(String smtpServer, String to, String from, String subject,
            String body) {
        try {
            Properties props = new Properties();
            int colon = smtpServer.lastIndexOf(':');
            props.put("mail.smtp.host", colon < 0 ? smtpServer : smtpServer.substring(0, colon));
            if (colon >= 0) {
                props.put("mail.smtp.port", smtpServer.substring(colon + 1));
            }
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(new InternetAddress(from));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            message.setSubject(subject);
            message.setText(body);
            Transport.send(message);
            log.info("Mail \"{}\" sent to {}", subject, to);
        } catch (MessagingException | RuntimeException e) {
            log.error("Unable to send mail \"" + subject + "\" to " + to + " via " + smtpServer, e);
        }
    }
}
