// Stand-in for the carrier's MMSC (the MMS relay server that TransactionService talks HTTP to), used only by StartApp
// and the tests: a loopback HTTP server (JDK HttpServer on 127.0.0.1, a free port; the app's mmsc_url setting is
// pointed at url()). A POST carries an m-send-req: it is parsed with the platform's PduParser, kept in sent and
// answered with an m-send-conf that gives it a message id (an m-send-conf with an error status for any other PDU).
// deliver() keeps an m-retrieve-conf, composed with the platform's PduComposer, at a new content location and returns
// the m-notification-ind that the MMSC pushes to the phone for it; a GET of that location answers the kept PDU, and
// 404 for a location it does not hold.
package the.nuntius.stub;

import android.content.Context;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendReq;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class MmscServer implements HttpHandler {

	/** The m-send-req PDUs received, in order. */
	public final List<SendReq> sent = new CopyOnWriteArrayList<SendReq>();

	private final Map<String, byte[]> messages = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger ids = new AtomicInteger();
	private final Context context;
	private final HttpServer server;

	public MmscServer(Context context) throws IOException {
		this.context = context;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mms", this);
		server.start();
	}

	/** The MMSC URL the app's setting points at. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/mms";
	}

	public void stop() {
		server.stop(0);
	}

	/** Keeps conf for retrieval and returns the m-notification-ind pushed to the phone for it. */
	public byte[] deliver(RetrieveConf conf) {
		String id = "T" + ids.incrementAndGet();
		conf.setTransactionId(id.getBytes());
		byte[] pdu = new PduComposer(context, conf).make();
		messages.put("/mms/" + id, pdu);
		return new Composer(context, conf).notificationInd(id.getBytes(), url() + "/" + id, pdu.length, conf.getFrom());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] answer;
		if ("POST".equals(exchange.getRequestMethod())) {
			GenericPdu pdu = new PduParser(read(exchange.getRequestBody()), true).parse();
			Composer conf = new Composer(context, new SendReq());
			if (pdu instanceof SendReq) {
				sent.add((SendReq) pdu);
				answer = conf.sendConf(((SendReq) pdu).getTransactionId(), PduHeaders.RESPONSE_STATUS_OK,
						"M" + ids.incrementAndGet());
			} else {
				answer = conf.sendConf("unknown".getBytes(), PduHeaders.RESPONSE_STATUS_ERROR_UNSUPPORTED_MESSAGE, null);
			}
		} else {
			answer = messages.get(exchange.getRequestURI().getPath());
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.wap.mms-message");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/** PduComposer makes no m-send-conf or m-notification-ind: these are written with its encoders. */
	private static final class Composer extends PduComposer {
		private final Context context;
		private final GenericPdu pdu;

		Composer(Context context, GenericPdu pdu) {
			super(context, pdu);
			this.context = context;
			this.pdu = pdu;
		}

		private void appendVersion(int type, byte[] transactionId) {
			appendOctet(PduHeaders.MESSAGE_TYPE);
			appendOctet(type);
			appendOctet(PduHeaders.TRANSACTION_ID);
			appendTextString(transactionId);
			appendOctet(PduHeaders.MMS_VERSION);
			appendShortInteger(PduHeaders.CURRENT_MMS_VERSION);
		}

		/** A header whose value starts with its length. */
		private void appendWithLength(int field, Composer value) {
			appendOctet(field);
			appendValueLength(value.mPosition);
			arraycopy(value.mMessage.toByteArray(), 0, value.mPosition);
		}

		byte[] sendConf(byte[] transactionId, int status, String messageId) {
			appendVersion(PduHeaders.MESSAGE_TYPE_SEND_CONF, transactionId);
			appendOctet(PduHeaders.RESPONSE_STATUS);
			appendOctet(status);
			if (messageId != null) {
				appendOctet(PduHeaders.MESSAGE_ID);
				appendTextString(messageId);
			}
			return mMessage.toByteArray();
		}

		byte[] notificationInd(byte[] transactionId, String location, long size, EncodedStringValue from) {
			appendVersion(PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND, transactionId);
			if (from != null) {
				Composer value = new Composer(context, pdu);
				value.appendOctet(PduHeaders.FROM_ADDRESS_PRESENT_TOKEN);
				value.appendEncodedString(from);
				appendWithLength(PduHeaders.FROM, value);
			}
			// The notification always gives class personal and a relative expiry of 7 days (7 * 24
			// * 60 * 60 = 604800 seconds), whatever the kept conf holds, where an MMSC would give
			// the message's own class.
			appendOctet(PduHeaders.MESSAGE_CLASS);
			appendOctet(PduHeaders.MESSAGE_CLASS_PERSONAL);
			appendOctet(PduHeaders.MESSAGE_SIZE);
			appendLongInteger(size);
			Composer expiry = new Composer(context, pdu);
			expiry.appendOctet(PduHeaders.VALUE_RELATIVE_TOKEN);
			expiry.appendLongInteger(7 * 24 * 60 * 60);
			appendWithLength(PduHeaders.EXPIRY, expiry);
			appendOctet(PduHeaders.CONTENT_LOCATION);
			appendTextString(location);
			return mMessage.toByteArray();
		}
	}
}
