/*
 * Carries out the network leg of an HTTP call: it writes request headers through the chain's
 * Exchange, may wait for an interim reply when the request expects 100-continue, streams the body
 * through a byte-counting sink, then reads response headers and attaches a body. Event listener
 * callbacks bracket each phase in that order. Any throwable is rethrown unchanged by sneakyThrow,
 * so checked exceptions pass through create.
 */
package unnamed;

import java.net.ProtocolException;

import okio.Buffer;

/**
 * 网络请求拦截器，在HTTP请求发送到网络并获取响应时执行
 * <p>
 * 该拦截器负责：
 * 1. 准备请求头和请求体
 * 2. 发送请求到服务器
 * 3. 处理响应，包括处理 100-continue 情况
 * 4. 处理各种错误情况和响应码
 * 5. 处理WebSocket升级
 * 6. 管理连接的生命周期
 */
public final class NetworkInterceptor implements LayoutFactory {
  // 是否是WebSocket连接
  public final boolean isWebSocket;

  /**
   * 构造函数
   * 
   * @param isWebSocket 是否是WebSocket连接
   */
  public NetworkInterceptor(boolean isWebSocket) {
    this.isWebSocket = isWebSocket;
  }

  /**
   * 拦截并处理网络请求
   * <p>
   * 处理流程：
   * 1. 准备请求头
   * 2. 发送请求体
   * 3. 处理100-continue响应
   * 4. 构建和验证响应
   * 5. 处理WebSocket升级
   * 6. 管理连接状态
   * 
   * @param chain 拦截器链
   * @return 网络响应
   * @throws IOException 如果发生IO错误
   */
  @Override public Response create(LayoutFactory.Params chain) {
    try {
      RealInterceptorChain realChain = (RealInterceptorChain) chain;
      Exchange exchange = realChain.exchange();
      Allocation allocation = realChain.allocation();
      Connection connection = (Connection) realChain.connection();
      Request request = realChain.request();

      // 记录请求发送时间
      long sentRequestMillis = System.currentTimeMillis();

      // 准备请求头
      realChain.eventListener().requestHeadersStart(realChain.call());
      exchange.writeRequestHeaders(request);
      realChain.eventListener().requestHeadersEnd(realChain.call(), request);

      // 准备请求体
      Response.Builder responseBuilder = null;
      if (HttpMethod.permitsRequestBody(request.method()) && request.body() != null) {
        // 如果请求头包含 "Expect: 100-continue"，等待响应后再发送请求体
        if ("100-continue".equalsIgnoreCase(request.header("Expect"))) {
          // Headers are flushed first so the server can answer the Expect header before any body
          // is sent.
          exchange.flushRequest();
          realChain.eventListener().responseHeadersStart(realChain.call());
          // A null result lets the body be written below; a non-null builder is taken as the
          // response, the body is never written, and an unhealthy connection gets no new streams.
          responseBuilder = exchange.readResponseHeaders(true);
        }

        if (responseBuilder == null) {
          // 直接发送请求体
          realChain.eventListener().requestBodyStart(realChain.call());
          long contentLength = request.body().contentLength();
          ByteCountingSink byteCountingSink =
              new ByteCountingSink(exchange.createRequestBody(request, contentLength));
          BufferSink bufferedSink = Okio.buffer(byteCountingSink);
          request.body().writeTo(bufferedSink);
          // Closing flushes the buffer into the counting sink, so only after it is bytesWritten
          // complete for requestBodyEnd.
          bufferedSink.close();
          realChain.eventListener()
              .requestBodyEnd(realChain.call(), byteCountingSink.bytesWritten);
        } else if (!connection.isHealthy()) {
          // 如果连接不健康，不再创建新连接
          allocation.noNewStreams();
        }
      }

      // 完成请求
      exchange.finishRequest();

      // 读取响应
      if (responseBuilder == null) {
        realChain.eventListener().responseHeadersStart(realChain.call());
        // Reads the headers here only when none were read yet.
        responseBuilder = exchange.readResponseHeaders(false);
      }

      Response response = responseBuilder
          .request(request)
          .handshake(allocation.connection().handshake())
          .sentRequestAtMillis(sentRequestMillis)
          .receivedResponseAtMillis(System.currentTimeMillis())
          .build();

      int code = response.code();
      // A 100 read here is interim: headers are read a second time and the response is rebuilt
      // with a new receive timestamp.
      if (code == 100) {
        // 收到 100 Continue 时再读取一次实际响应
        responseBuilder = exchange.readResponseHeaders(false);

        response = responseBuilder
            .request(request)
            .handshake(allocation.connection().handshake())
            .sentRequestAtMillis(sentRequestMillis)
            .receivedResponseAtMillis(System.currentTimeMillis())
            .build();

        code = response.code();
      }

      realChain.eventListener()
          .responseHeadersEnd(realChain.call(), response);

      // 处理响应体
      if (isWebSocket && code == 101) {
        // 连接被拦截器用于 WebSocket 升级
        response = response.newBuilder()
            .body(HttpUtils.EMPTY_RESPONSE)
            .build();
      } else {
        response = response.newBuilder()
            .body(exchange.openResponseBody(response))
            .build();
      }

      // 检查连接状态
      if ("close".equalsIgnoreCase(response.request().header("Connection"))
          || "close".equalsIgnoreCase(response.header("Connection"))) {
        // Either the sent request or the response saying close, in any letter case, stops new
        // streams on this allocation.
        allocation.noNewStreams();
      }

      // 验证响应码和响应体
      if ((code == 204 || code == 205) && response.body().contentLength() > 0) {
        // 204 and 205 carry no content, so a positive length is a protocol error; zero or a
        // negative unknown length passes.
        throw new ProtocolException(
            "HTTP " + code + " had non-zero Content-Length: " + response.body().contentLength());
      }

      return response;
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  // 不声明受检异常地重新抛出原异常
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable propagates unwrapped; the
    // RuntimeException return type only lets callers write throw.
    throw (T) thrown;
  }

  /**
   * 字节计数的Sink包装类
   * 用于统计写入的字节数
   */
  public static final class ByteCountingSink extends ForwardingSink {
    public long bytesWritten;

    /**
     * 构造函数
     * 
     * @param delegate 被包装的Sink
     */
    public ByteCountingSink(Sink delegate) {
      super(delegate);
    }

    /**
     * 写入数据并统计字节数
     * 
     * @param source    源数据
     * @param byteCount 字节数
     */
    @Override
    public void write(Buffer source, long byteCount) {
      super.write(source, byteCount);
      // Counted only after the delegate write returns, so a write that throws adds nothing.
      bytesWritten += byteCount;
    }
  }
}
