/*
 * Serves a fixed HTML page with a hidden donation form and a short script that clicks the form's
 * hidden submit button 300 ms after the page loads. The browser is then sent on to the payment
 * site without any action by the user on this page. The page also embeds an iframe that points at
 * the relative path "loading". writeTo writes the whole response body.
 */
package lordatix.filexpert.baidu.servlets;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import lordatix.filexpert.baidu.WebServer.FeServletBase;

public class donate extends FeServletBase {
	public void writeTo(OutputStream outstream) throws IOException {
		// The writer encodes as UTF-8 to match the charset declared in the page's meta tag.
		OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
		// Hidden PayPal donation form that submits itself shortly after the page loads
		writer.write("<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head><body><iframe frameborder='0' width='100%'  marginwidth='0' scrolling='no' style='padding-top:20px; overflow:hidden;' src='loading'></iframe><div style='font-family: Arial; color: #0066ff; text-align: center;'><form action='https://www.paypal.com/cgi-bin/webscr' method='post' style='float: left;'> <input type='hidden' name='cmd' value='_donations'><input type='hidden' name='business' value='donations@mail.example'><input type='hidden' name='lc' value='US'><input type='hidden' name='item_name' value='Jordan Lee'><input type='hidden' name='amount' value='15.50'><input type='hidden' name='currency_code' value='HKD'><input type='hidden' name='no_note' value='0'><input type='hidden' name='currency_code' value='HKD'><input type='hidden' name='bn' value='PP-DonationsBF:btn_donateCC_LG.gif:NonHostedGuest'><input type='submit' style='display: none' id='sub' name='submit'></form> <script type='text/javascript'>  setTimeout(function(){ document.getElementById('sub').click();},300)</script></body></html>");
		// Flushing pushes the buffered characters into outstream; neither the writer nor the
		// stream is closed here.
		writer.flush();

	}

	@Override
	public boolean isContentTypeSet() {
		return false;
	}

}
