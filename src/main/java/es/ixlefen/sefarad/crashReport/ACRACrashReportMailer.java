/*
 * Turns the report into a plain-text body and finds the running Application through reflection. It
 * then starts a mailto intent with the address and subject from the resources. Any failure along
 * the way reaches ACRA as a ReportSenderException.
 */
package es.ixlefen.sefarad.crashReport;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import es.ixlefen.sefarad.R;

import java.util.Map;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * ACRA report sender that mails the report: every field of the report, one per line, in a mail
 * to the crash address, handed to the device's mail app.
 */
public class ACRACrashReportMailer implements ReportSender {

	@Override
	public void send(CrashReportData report) throws ReportSenderException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<ReportField, String> field : report.entrySet()) {
			// Each field becomes a line such as KEY=value, in the report's iteration order.
			body.append(field.getKey()).append('=').append(field.getValue()).append('\n');
		}
		try {
			// ACRA hands no context to its senders; the running application is the one that crashed.
			Application application = (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + application.getString(R.string.crash_report_mail_to)));
			mail.putExtra(Intent.EXTRA_SUBJECT, application.getString(R.string.crash_report_subject));
			mail.putExtra(Intent.EXTRA_TEXT, body.toString());
			// The intent is started from an application context, not an activity, so it needs a
			// new task.
			mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			application.startActivity(mail);
		} catch (Exception e) {
			// This covers reflection failures and a device with no app for mailto alike.
			throw new ReportSenderException("The crash report could not be mailed", e);
		}
	}
}
