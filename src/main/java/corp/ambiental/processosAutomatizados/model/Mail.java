/*
 * Holds the sender, recipients, subject and body of one message in mutable fields with no checks;
 * EmailService copies each field into a SimpleMailMessage when it sends.
 */
package corp.ambiental.processosAutomatizados.model;

/**
 * One plain-text alert mail, filled by ProcessosSiscobra and sent by EmailService.
 */
public class Mail {
    private String from;
    private String[] recipients;
    private String subject;
    private String content;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String[] getRecipients() {
        return recipients;
    }

    /**
     * The array is stored as given, so later changes the caller makes to it show through
     * getRecipients.
     */
    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
