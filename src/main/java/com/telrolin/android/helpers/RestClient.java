package com.telrolin.android.helpers;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One HTTP request over HttpURLConnection. GET sends the params in the query string and POST sends
 * them form-encoded. The body is kept even for an error status, since the backend's JSON status
 * block comes with it; getError is true only when no body could be read.
 */
public class RestClient {

	public enum RequestMethod {
		GET,
		POST
	}

	private String url;
	private ArrayList<String[]> params = new ArrayList<String[]>();
	private ArrayList<String[]> headers = new ArrayList<String[]>();
	private String response;
	private String token;
	private boolean error = true;

	public RestClient(String url){
		this.url = url;
	}

	public void AddParam(String name, String value){
		params.add(new String[]{name, value});
	}

	// A null value is not sent.
	public void AddHeader(String name, String value){
		if(value != null)
			headers.add(new String[]{name, value});
	}

	public String getResponse(){
		return response;
	}

	// The reply's "Token" header, or null when there is none.
	public String getToken(){
		return token;
	}

	public boolean getError(){
		return error;
	}

	public void Execute(RequestMethod method) throws Exception {
		error = true;
		response = null;
		token = null;

		StringBuilder query = new StringBuilder();
		for(String[] p : params){
			if(query.length() > 0)
				query.append("&");
			query.append(URLEncoder.encode(p[0], "UTF-8")).append("=")
					.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
		}

		String target = url;
		if(method == RequestMethod.GET && query.length() > 0)
			target += (url.contains("?") ? "&" : "?") + query;

		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setRequestMethod(method.name());
			for(String[] h : headers)
				conn.setRequestProperty(h[0], h[1]);
			if(method == RequestMethod.POST){
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}

			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			token = conn.getHeaderField("Token");
			if(in == null)
				return;

			StringBuilder body = new StringBuilder();
			Reader reader = new InputStreamReader(in, "UTF-8");
			char[] buf = new char[4096];
			int n;
			while((n = reader.read(buf)) != -1)
				body.append(buf, 0, n);
			reader.close();

			response = body.toString();
			error = false;
		} finally {
			conn.disconnect();
		}
	}
}
