/*
 * Declares abstract hooks into OkHttp's header building, response codes, connection pooling and
 * deduplication, route tracking, TLS spec application and call timeouts. Callers reach them
 * through the static instance field, which holds whichever subclass has been assigned. It is null
 * until then, so no hook can be called before that.
 */
package app.net;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import net.alvalix.RealConnection;
import net.alvalix.RouteDatabase;
import net.alvalix.StreamAllocation;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.Route;

public abstract class InternalBridge 
{
	/**
	 * Single shared implementation, as a plain static field with no synchronization.
	 */
	public static InternalBridge instance;
	
	public abstract void addHeader(Headers.Builder builder, String line, String value);
	
	public abstract void addLine(Headers.Builder builder, String value);
	
	public abstract void applyConnectionSpec(ConnectionSpec spec, SSLSocket sock, boolean branchSupported);
	
	public abstract int code(Response.Builder builder);
	
	public abstract boolean connectionBecameIdle(ConnectionPool pool, RealConnection conn);
	
	public abstract Socket deduplicate(ConnectionPool pool, Address address, StreamAllocation allocation);
	
	public abstract boolean equalsNonHost(Address a, Address b);
	
	public abstract RealConnection get(ConnectionPool pool, Address address, StreamAllocation allocation, Route req);
	
	public abstract void put(ConnectionPool pool, RealConnection conn);
	
	public abstract RouteDatabase routeDatabase(ConnectionPool pool);
	
	public abstract IOException timeoutExit(Call call, IOException ex);
}
