/**
 * Stand-in for Liferay's com.liferay.petra.mail.MailEngine, which no registry
 * serves. It has the one member the module calls and sends the message
 * through JavaMail to the SMTP server of the settings mail.smtp.host and
 * mail.smtp.port (system properties; localhost and 25 when unset).
 */

package com.liferay.petra.mail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailEngine {

	public static void send(
			InternetAddress from, InternetAddress to, String subject,
			String body, boolean htmlFormat)
		throws MessagingException {

		Properties properties = new Properties();

		properties.put(
			"mail.smtp.host", System.getProperty("mail.smtp.host", "localhost"));
		properties.put(
			"mail.smtp.port", System.getProperty("mail.smtp.port", "25"));

		MimeMessage message = new MimeMessage(
			Session.getInstance(properties));

		message.setFrom(from);
		message.setRecipient(Message.RecipientType.TO, to);
		message.setSubject(subject, "UTF-8");

		if (htmlFormat) {
			message.setContent(body, "text/html; charset=UTF-8");
		}
		else {
			message.setText(body, "UTF-8");
		}

		Transport.send(message);
	}

}
