/*
 * Describes the gRPC service "ctpush.PushService" and connects its five calls (Register, PushMsg,
 * PushBack, HeartBeat, GetChannels) between clients and a server. Each call's MethodDescriptor is
 * built lazily and cached by its getter. Clients reach those descriptors through three stub styles
 * (async observer, blocking, ListenableFuture), each created from a Channel by a factory method.
 * On the server, a subclass of PushServiceImplBase overrides the handlers it serves. bindService
 * then wraps each descriptor in a MethodHandlers instance whose integer id sends every incoming
 * request back to the matching overridden method.
 */
package com.fentador.jianyu.grpc;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncServerStreamingCall;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingServerStreamingCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncServerStreamingCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

public final class PushServiceGrpc {

  /**
   * The private constructor stops instances from being made, so the class is only a holder for
   * static descriptors, factories and nested types.
   */
  private PushServiceGrpc() {}

  /**
   * Becomes the prefix of every full method name, so "Register" goes on the wire as
   * "ctpush.PushService/Register". Servers and clients must agree on this exact string, or calls
   * fail with UNIMPLEMENTED.
   */
  public static final String SERVICE_NAME = "ctpush.PushService";

  /**
   * These constants are set during class initialization by calling the lazy getters. The volatile
   * cache fields further down have no initializers of their own, so the value a getter stores
   * there at this point is not overwritten later, and both routes return the same descriptor
   * object.
   */
  @Deprecated
  public static final io.grpc.MethodDescriptor<PushProtos.RegReq,
      PushProtos.RegResp> METHOD_REGISTER = getRegisterMethod();
  @Deprecated
  public static final io.grpc.MethodDescriptor<PushProtos.MsgReq,
      PushProtos.MsgResp> METHOD_PUSH_MSG = getPushMsgMethod();
  @Deprecated
  public static final io.grpc.MethodDescriptor<PushProtos.MsgPushReq,
      PushProtos.MsgPushResp> METHOD_PUSH_BACK = getPushBackMethod();
  @Deprecated
  public static final io.grpc.MethodDescriptor<PushProtos.MsgReq,
      PushProtos.MsgPushResp> METHOD_HEART_BEAT = getHeartBeatMethod();

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<PushProtos.RegReq,
      PushProtos.RegResp> getRegisterMethod;

  /**
   * Returns the same descriptor on every call, so it can be used as a key when comparing or
   * looking up methods. Register is UNARY: one RegReq in, one RegResp out.
   */
  public static io.grpc.MethodDescriptor<PushProtos.RegReq,
      PushProtos.RegResp> getRegisterMethod() {
    // The volatile field is copied into a local so that the fast path reads the volatile only
    // once, and the value returned is the value that was checked.
    io.grpc.MethodDescriptor<PushProtos.RegReq, PushProtos.RegResp> getRegisterMethod;
    // Fast path: once the descriptor exists, no lock is taken.
    if ((getRegisterMethod = PushServiceGrpc.getRegisterMethod) == null) {
      // Locks on the class object, which getServiceDescriptor also uses. Two threads arriving at
      // the same time therefore cannot build two different descriptors.
      synchronized (PushServiceGrpc.class) {
        // Second check inside the lock: another thread may have finished building the descriptor
        // while this one waited.
        if ((getRegisterMethod = PushServiceGrpc.getRegisterMethod) == null) {
          // Writing to the volatile field only after build() has returned publishes a fully built
          // descriptor, so readers on the fast path never see a partial object. The lite
          // marshallers turn messages into bytes, and parse bytes back using each message type's
          // default instance.
          PushServiceGrpc.getRegisterMethod = getRegisterMethod = 
              io.grpc.MethodDescriptor.<PushProtos.RegReq, PushProtos.RegResp>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "ctpush.PushService", "Register"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  PushProtos.RegReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  PushProtos.RegResp.getDefaultInstance()))
              .build();
        }
      }
    }
    // Never null at this point: either the cached descriptor or the one just built is returned.
    return getRegisterMethod;
  }

  private static volatile io.grpc.MethodDescriptor<PushProtos.MsgReq,
      PushProtos.MsgResp> getPushMsgMethod;

  /**
   * Uses the same double-checked caching as getRegisterMethod. PushMsg is the only call whose type
   * is SERVER_STREAMING, so one MsgReq can produce any number of MsgResp messages.
   */
  public static io.grpc.MethodDescriptor<PushProtos.MsgReq,
      PushProtos.MsgResp> getPushMsgMethod() {
    io.grpc.MethodDescriptor<PushProtos.MsgReq, PushProtos.MsgResp> getPushMsgMethod;
    if ((getPushMsgMethod = PushServiceGrpc.getPushMsgMethod) == null) {
      synchronized (PushServiceGrpc.class) {
        if ((getPushMsgMethod = PushServiceGrpc.getPushMsgMethod) == null) {
          // SERVER_STREAMING here must agree with asyncServerStreamingCall in bindService and with
          // the streaming client calls. If this type is changed, those places must change with it.
          PushServiceGrpc.getPushMsgMethod = getPushMsgMethod = 
              io.grpc.MethodDescriptor.<PushProtos.MsgReq, PushProtos.MsgResp>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(
                  "ctpush.PushService", "PushMsg"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  PushProtos.MsgReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  PushProtos.MsgResp.getDefaultInstance()))
              .build();
        }
      }
    }
    return getPushMsgMethod;
  }

  private static volatile io.grpc.MethodDescriptor<PushProtos.MsgPushReq,
      PushProtos.MsgPushResp> getPushBackMethod;

  /**
   * Caches the UNARY PushBack descriptor, which carries a MsgPushReq and returns a MsgPushResp.
   */
  public static io.grpc.MethodDescriptor<PushProtos.MsgPushReq,
      PushProtos.MsgPushResp> getPushBackMethod() {
    io.grpc.MethodDescriptor<PushProtos.MsgPushReq, PushProtos.MsgPushResp> getPushBackMethod;
    if ((getPushBackMethod = PushServiceGrpc.getPushBackMethod) == null) {
      synchronized (PushServiceGrpc.class) {
        if ((getPushBackMethod = PushServiceGrpc.getPushBackMethod) == null) {
          PushServiceGrpc.getPushBackMethod = getPushBackMethod = 
              io.grpc.MethodDescriptor.<PushProtos.MsgPushReq, PushProtos.MsgPushResp>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "ctpush.PushService", "PushBack"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  PushProtos.MsgPushReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  PushProtos.MsgPushResp.getDefaultInstance()))
              .build();
        }
      }
    }
    return getPushBackMethod;
  }

  private static volatile io.grpc.MethodDescriptor<PushProtos.MsgReq,
      PushProtos.MsgPushResp> getHeartBeatMethod;

  /**
   * HeartBeat uses the same request type as PushMsg (MsgReq) and the same response type as
   * PushBack (MsgPushResp). The marshallers here are built from those two default instances.
   */
  public static io.grpc.MethodDescriptor<PushProtos.MsgReq,
      PushProtos.MsgPushResp> getHeartBeatMethod() {
    io.grpc.MethodDescriptor<PushProtos.MsgReq, PushProtos.MsgPushResp> getHeartBeatMethod;
    if ((getHeartBeatMethod = PushServiceGrpc.getHeartBeatMethod) == null) {
      synchronized (PushServiceGrpc.class) {
        if ((getHeartBeatMethod = PushServiceGrpc.getHeartBeatMethod) == null) {
          PushServiceGrpc.getHeartBeatMethod = getHeartBeatMethod = 
              io.grpc.MethodDescriptor.<PushProtos.MsgReq, PushProtos.MsgPushResp>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "ctpush.PushService", "HeartBeat"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  PushProtos.MsgReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  PushProtos.MsgPushResp.getDefaultInstance()))
              .build();
        }
      }
    }
    return getHeartBeatMethod;
  }

  private static volatile io.grpc.MethodDescriptor<PushProtos.ChannelReq,
      PushProtos.ChannelResp> getGetChannelsMethod;

  /**
   * Caches the UNARY GetChannels descriptor, with ChannelReq in and ChannelResp out. The same
   * double-checked pattern applies.
   */
  public static io.grpc.MethodDescriptor<PushProtos.ChannelReq,
      PushProtos.ChannelResp> getGetChannelsMethod() {
    io.grpc.MethodDescriptor<PushProtos.ChannelReq, PushProtos.ChannelResp> getGetChannelsMethod;
    if ((getGetChannelsMethod = PushServiceGrpc.getGetChannelsMethod) == null) {
      synchronized (PushServiceGrpc.class) {
        if ((getGetChannelsMethod = PushServiceGrpc.getGetChannelsMethod) == null) {
          PushServiceGrpc.getGetChannelsMethod = getGetChannelsMethod = 
              io.grpc.MethodDescriptor.<PushProtos.ChannelReq, PushProtos.ChannelResp>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(
                  "ctpush.PushService", "GetChannels"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  PushProtos.ChannelReq.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  PushProtos.ChannelResp.getDefaultInstance()))
              .build();
        }
      }
    }
    return getGetChannelsMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static PushServiceStub newStub(io.grpc.Channel channel) {
    // Every call on the returned stub completes through a StreamObserver callback instead of a
    // return value.
    return new PushServiceStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static PushServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Calls on this stub block the calling thread until the server responds or the call fails.
    return new PushServiceBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static PushServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Each unary call returns at once with a ListenableFuture that completes when the response or
    // the error arrives.
    return new PushServiceFutureStub(channel);
  }

  /**
   * A server subclasses this type and overrides the handlers it supports. Any handler left alone
   * answers the client with an UNIMPLEMENTED status.
   */
  public static abstract class PushServiceImplBase implements io.grpc.BindableService {

    /**
     * <pre>
     *注册
     * </pre>
     */
    public void register(PushProtos.RegReq request,
        io.grpc.stub.StreamObserver<PushProtos.RegResp> responseObserver) {
      // Closes the response observer with an UNIMPLEMENTED error naming the Register method. No
      // response message is sent.
      asyncUnimplementedUnaryCall(getRegisterMethod(), responseObserver);
    }

    /**
     * <pre>
     *消息推送
     * </pre>
     */
    public void pushMsg(PushProtos.MsgReq request,
        io.grpc.stub.StreamObserver<PushProtos.MsgResp> responseObserver) {
      // Although PushMsg is streaming, the same helper applies: it only ends the observer with an
      // UNIMPLEMENTED status.
      asyncUnimplementedUnaryCall(getPushMsgMethod(), responseObserver);
    }

    /**
     * <pre>
     *消息推送结果回传
     * </pre>
     */
    public void pushBack(PushProtos.MsgPushReq request,
        io.grpc.stub.StreamObserver<PushProtos.MsgPushResp> responseObserver) {
      asyncUnimplementedUnaryCall(getPushBackMethod(), responseObserver);
    }

    /**
     * <pre>
     *心跳
     * </pre>
     */
    public void heartBeat(PushProtos.MsgReq request,
        io.grpc.stub.StreamObserver<PushProtos.MsgPushResp> responseObserver) {
      asyncUnimplementedUnaryCall(getHeartBeatMethod(), responseObserver);
    }

    /**
     * <pre>
     *通知渠道
     * </pre>
     */
    public void getChannels(PushProtos.ChannelReq request,
        io.grpc.stub.StreamObserver<PushProtos.ChannelResp> responseObserver) {
      asyncUnimplementedUnaryCall(getGetChannelsMethod(), responseObserver);
    }

    /**
     * Final, so subclasses can change how calls are handled but not how they are registered. Each
     * addMethod pairs a descriptor with a MethodHandlers that holds this instance and an id. The
     * adapter kind (unary or server-streaming) follows the descriptor's type. The descriptor
     * passed to builder() lists the same five methods, and the definition's build() checks that
     * the descriptor and the registered methods match.
     */
    @Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getRegisterMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                PushProtos.RegReq,
                PushProtos.RegResp>(
                  this, METHODID_REGISTER)))
          .addMethod(
            getPushMsgMethod(),
            asyncServerStreamingCall(
              new MethodHandlers<
                PushProtos.MsgReq,
                PushProtos.MsgResp>(
                  this, METHODID_PUSH_MSG)))
          .addMethod(
            getPushBackMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                PushProtos.MsgPushReq,
                PushProtos.MsgPushResp>(
                  this, METHODID_PUSH_BACK)))
          .addMethod(
            getHeartBeatMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                PushProtos.MsgReq,
                PushProtos.MsgPushResp>(
                  this, METHODID_HEART_BEAT)))
          .addMethod(
            getGetChannelsMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                PushProtos.ChannelReq,
                PushProtos.ChannelResp>(
                  this, METHODID_GET_CHANNELS)))
          .build();
    }
  }

  /**
   * Instances are made only through newStub or build. Methods inherited from AbstractStub, such as
   * withDeadline, call build to return a copy that shares the channel but carries new CallOptions.
   */
  public static final class PushServiceStub extends io.grpc.stub.AbstractStub<PushServiceStub> {
    private PushServiceStub(io.grpc.Channel channel) {
      super(channel);
    }

    private PushServiceStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected PushServiceStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      // Called by AbstractStub whenever it needs a copy with changed options, so the copy keeps
      // this stub's exact type.
      return new PushServiceStub(channel, callOptions);
    }

    /**
     * <pre>
     *注册
     * </pre>
     */
    public void register(PushProtos.RegReq request,
        io.grpc.stub.StreamObserver<PushProtos.RegResp> responseObserver) {
      // A new ClientCall is opened for each invocation, using the stub's current CallOptions. The
      // observer receives one onNext followed by onCompleted, or only onError.
      asyncUnaryCall(
          getChannel().newCall(getRegisterMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *消息推送
     * </pre>
     */
    public void pushMsg(PushProtos.MsgReq request,
        io.grpc.stub.StreamObserver<PushProtos.MsgResp> responseObserver) {
      // The observer may receive many onNext calls, one for each MsgResp the server streams,
      // before onCompleted or onError.
      asyncServerStreamingCall(
          getChannel().newCall(getPushMsgMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *消息推送结果回传
     * </pre>
     */
    public void pushBack(PushProtos.MsgPushReq request,
        io.grpc.stub.StreamObserver<PushProtos.MsgPushResp> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getPushBackMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     *心跳
     * </pre>
     */
    public void heartBeat(PushProtos.MsgReq request,
        io.grpc.stub.StreamObserver<PushProtos.MsgPushResp> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getHeartBeatMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Same construction and copy rules as PushServiceStub, but each method returns its result
   * directly instead of taking an observer.
   */
  public static final class PushServiceBlockingStub extends io.grpc.stub.AbstractStub<PushServiceBlockingStub> {
    private PushServiceBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    private PushServiceBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected PushServiceBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new PushServiceBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     *注册
     * </pre>
     */
    public PushProtos.RegResp register(PushProtos.RegReq request) {
      // Waits for the single RegResp. A failed call is thrown as a StatusRuntimeException instead
      // of being returned.
      return blockingUnaryCall(
          getChannel(), getRegisterMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *消息推送
     * </pre>
     */
    public java.util.Iterator<PushProtos.MsgResp> pushMsg(
        PushProtos.MsgReq request) {
      // Returns an iterator over the streamed responses. Each hasNext or next may block until the
      // server sends the next MsgResp or ends the stream, and a stream error is thrown during
      // iteration.
      return blockingServerStreamingCall(
          getChannel(), getPushMsgMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *消息推送结果回传
     * </pre>
     */
    public PushProtos.MsgPushResp pushBack(PushProtos.MsgPushReq request) {
      return blockingUnaryCall(
          getChannel(), getPushBackMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *心跳
     * </pre>
     */
    public PushProtos.MsgPushResp heartBeat(PushProtos.MsgReq request) {
      return blockingUnaryCall(
          getChannel(), getHeartBeatMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     *通知渠道
     * </pre>
     */
    public PushProtos.ChannelResp getChannels(PushProtos.ChannelReq request) {
      // GetChannels is offered here as a blocking unary call: it waits for one ChannelResp and
      // throws on failure.
      return blockingUnaryCall(
          getChannel(), getGetChannelsMethod(), getCallOptions(), request);
    }
  }

  /**
   * Same construction and copy rules as the other stubs. Its methods are the unary calls register,
   * pushBack and heartBeat, each of which returns a future.
   */
  public static final class PushServiceFutureStub extends io.grpc.stub.AbstractStub<PushServiceFutureStub> {
    private PushServiceFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    private PushServiceFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected PushServiceFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new PushServiceFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     *注册
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<PushProtos.RegResp> register(
        PushProtos.RegReq request) {
      // futureUnaryCall starts the call at once. The returned future carries either the RegResp or
      // the call's failure, and cancelling the future cancels the call.
      return futureUnaryCall(
          getChannel().newCall(getRegisterMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *消息推送结果回传
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<PushProtos.MsgPushResp> pushBack(
        PushProtos.MsgPushReq request) {
      return futureUnaryCall(
          getChannel().newCall(getPushBackMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     *心跳
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<PushProtos.MsgPushResp> heartBeat(
        PushProtos.MsgReq request) {
      return futureUnaryCall(
          getChannel().newCall(getHeartBeatMethod(), getCallOptions()), request);
    }
  }

  /**
   * These ids link each registration in bindService to a case in MethodHandlers.invoke. They must
   * stay distinct and match both places exactly, or a request reaches the wrong handler or the
   * AssertionError.
   */
  private static final int METHODID_REGISTER = 0;
  private static final int METHODID_PUSH_MSG = 1;
  private static final int METHODID_PUSH_BACK = 2;
  private static final int METHODID_HEART_BEAT = 3;
  private static final int METHODID_GET_CHANNELS = 4;

  /**
   * One class serves every call kind: it implements all four ServerCalls interfaces, and the
   * stored methodId picks the target at runtime. bindService only wraps it in the unary and
   * server-streaming adapters, which call the request-first invoke.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The user's service implementation. Every request handled through this instance is forwarded
     * to it.
     */
    private final PushServiceImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(PushServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Receives one decoded request and forwards it to the handler chosen by methodId. The casts
     * are unchecked but hold, because each id is registered only with a descriptor whose
     * marshallers produce exactly these request and response types.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Example: a request for "ctpush.PushService/HeartBeat" arrives on the handler created with
      // METHODID_HEART_BEAT (3). It matches the fourth case and goes to serviceImpl.heartBeat with
      // a MsgReq and an observer of MsgPushResp.
      switch (methodId) {
        case METHODID_REGISTER:
          serviceImpl.register((PushProtos.RegReq) request,
              (io.grpc.stub.StreamObserver<PushProtos.RegResp>) responseObserver);
          break;
        case METHODID_PUSH_MSG:
          serviceImpl.pushMsg((PushProtos.MsgReq) request,
              (io.grpc.stub.StreamObserver<PushProtos.MsgResp>) responseObserver);
          break;
        case METHODID_PUSH_BACK:
          serviceImpl.pushBack((PushProtos.MsgPushReq) request,
              (io.grpc.stub.StreamObserver<PushProtos.MsgPushResp>) responseObserver);
          break;
        case METHODID_HEART_BEAT:
          serviceImpl.heartBeat((PushProtos.MsgReq) request,
              (io.grpc.stub.StreamObserver<PushProtos.MsgPushResp>) responseObserver);
          break;
        case METHODID_GET_CHANNELS:
          serviceImpl.getChannels((PushProtos.ChannelReq) request,
              (io.grpc.stub.StreamObserver<PushProtos.ChannelResp>) responseObserver);
          break;
        default:
          // Reached only if an id is used without a matching case, which the five constants and
          // cases above rule out.
          throw new AssertionError();
      }
    }

    /**
     * Serves the client-streaming and bidirectional interfaces. The switch has no cases, so every
     * id throws. No method registered in bindService is wrapped in an adapter that calls this
     * overload.
     */
    @Override
    @SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Cached descriptor for the whole service. It is volatile for the same safe-publication reason
   * as the per-method caches.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds and caches the service descriptor using the same double-checked pattern and the same
   * class lock as the method getters. bindService relies on it to name the service and list its
   * methods.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (PushServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Calls each method getter while holding the class lock, which the getters also take.
          // Java locks are reentrant, so this nesting cannot deadlock the thread. The descriptor
          // lists all five methods, so a server must register a handler for each one, as
          // bindService does.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getRegisterMethod())
              .addMethod(getPushMsgMethod())
              .addMethod(getPushBackMethod())
              .addMethod(getHeartBeatMethod())
              .addMethod(getGetChannelsMethod())
              .build();
        }
      }
    }
    return result;
  }
}
