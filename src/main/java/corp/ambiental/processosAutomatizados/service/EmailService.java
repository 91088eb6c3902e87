package corp.ambiental.processosAutomatizados.service;

import corp.ambiental.processosAutomatizados.model.Mail;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Service;

/**
 * Sends a Mail as one plain-text message through the server of spring.mail.*. A failure to send
 * is not caught here: it reaches the caller.
 */
@Service
public class EmailService {

    @Autowired
    private JavaMailSender emailSender;

    //envia o email em texto simples para todos os destinatarios
    public void sendSimpleMessage(Mail mail) {
        SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom(mail.getFrom());
        message.setTo(mail.getRecipients());
        message.setSubject(mail.getSubject());
        message.setText(mail.getContent());
        emailSender.send(message);
    }
}
