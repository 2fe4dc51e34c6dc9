package mail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds an e-mail and hands it to the user's mail app through a mailto: intent.
 */
public class EmailBuilder {

    final Context context;
    String subject;
    String to;
    String body;

    EmailBuilder(Context context) {
        this.context = context;
    }

    public static EmailBuilder create(Context context) {
        return new EmailBuilder(context);
    }

    public EmailBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }

    public EmailBuilder to(String to) {
        this.to = to;
        return this;
    }

    public EmailBuilder body(String body) {
        this.body = body;
        return this;
    }

    /**
     * Starts the mail app; throws ActivityNotFoundException when none is installed.
     */
    public void send() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : Uri.encode(to))));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
