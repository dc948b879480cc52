/*
 * Keeps one process-wide WebSocket connection on OkHttp, publishing connection state as a
 * StateFlow and parsed incoming messages as a SharedFlow. initialize only records identity, server
 * and reconnect settings; connect() opens a socket and suspends until that socket's listener
 * completes a deferred from onOpen or onFailure, or 15 s pass. Listener callbacks arrive on OkHttp
 * threads and launch into one shared IO scope, where they update state, run the mobile heartbeat
 * and schedule reconnects with capped exponential back-off under a mutex. disconnect,
 * forceDisconnect, setAutoReconnect and cleanup clear autoReconnect before anything else, so
 * reconnect paths that recheck it stop.
 */
package com.solrebex.toolslibrary.websocket

import android.util.Base64
import com.google.gson.Gson
import com.solrebex.toolslibrary.utils.LogUtils
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.logging.HttpLoggingInterceptor

/**
 *
 * Description:webSocket管理单例
 *      initialize 初始化不会进行连接 connect() 主动调用进行连接
 */

class WSManager private constructor() {
    /**
     * Lazily created singleton. cleanup sets cachedInstance back to null, so the next read of
     * instance builds a new manager with a fresh scope.
     */
    companion object {
        // 使用 @Volatile 确保可见性 - 当写入到 cachedInstance 时，会刷新线程缓存的该变量，
        // 这意味着其它线程可见
        @Volatile
        private var cachedInstance: WSManager? = null
        /**
         * Double-checked creation: the first read takes no lock, and only a null result enters the
         * synchronized block, which checks again so concurrent callers get one instance.
         */
        val instance: WSManager
            get() {
                return cachedInstance ?: synchronized(this) {
                    cachedInstance ?: WSManager().also {
                        cachedInstance = it
                    }
                }
            }
    }

    // OkHttp配置
    private val okHttpClient: OkHttpClient by lazy {
        // Built on first use, which is the first connect(). pingInterval makes OkHttp send
        // protocol pings every 30 s on every socket, whatever the device type.
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .pingInterval(30, TimeUnit.SECONDS) // OkHttp自带的心跳
            .apply {
                // If building the logging interceptor throws an Exception, the client is still
                // built, just without request logging.
                try {
                    // 尝试创建日志拦截器，如果失败则跳过
                    val loggingInterceptor = HttpLoggingInterceptor { message ->
                        LogUtils.d("OkHttp: $message")
                    }
                    // BASIC logs only the request and response lines, not headers or bodies.
                    loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
                    addInterceptor(loggingInterceptor)
                } catch (e: Exception) {
                    // 无法添加日志拦截器时跳过
                    LogUtils.w("无法添加日志拦截器: ${e.message}")
                }
            }
            .build()
    }

    // 协程作用域
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // WebSocket实例
    private var webSocket: WebSocket? = null

    // 连接配置
    private var userId: String? = null
    /**
     * Readable from outside but written only by initialize, updateDeviceToken and
     * clearDeviceToken; connect() reads it for the mobile "token" header on each attempt.
     */
    var deviceToken: String? = null
        private set
    private var deviceType: MessageSource? = null // 设备类型
    private var serverUrl: String = "ws://192.168.2.1:8888"
    private var autoReconnect: Boolean = true
    var isInitialized = false
        private set

    // 连接状态
    enum class ConnectionState {
        /**
         * DISCONNECTED at start and after a close; CONNECTING during connect(); CONNECTED only
         * from onOpen; RECONNECTING during a back-off wait; ERROR after a failure, a timeout or
         * exhausted attempts.
         */
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        RECONNECTING,
        ERROR
    }

    /**
     * A StateFlow keeps only the latest value and skips equal ones, so emitting ERROR twice in a
     * row reaches collectors once.
     */
    private val _connectionState = MutableStateFlow(ConnectionState.DISCONNECTED)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    // 消息流
    private val _messageFlow = MutableSharedFlow<WSMessage<*>>()
    /**
     * No replay or buffer: a message emitted while nobody collects is dropped, and emit waits for
     * slow collectors.
     */
    val messageFlow: SharedFlow<WSMessage<*>> = _messageFlow.asSharedFlow()

    // Gson
    private val gson = Gson()

    // 心跳任务
    private var heartbeatJob: Job? = null

    // 重连配置
    var reconnectAttempts = 0
        private set
    /**
     * Upper bound for the computed back-off. A custom delay passed to scheduleReconnect is not
     * capped by it.
     */
    private val maxReconnectDelay = 30000L // 最大30秒
    private var reconnectJob: Job? = null
    var isReconnecting = false
        private set
    /**
     * Serializes reconnect runs with the counter resets in disconnect and resetReconnectAttempts.
     * A reconnect holds it through its whole delay and connect attempt.
     */
    private val reconnectLock = Mutex()

    /**
     * 初始化信令服务
     * @param localId 本端ID
     * @param serverUrl 服务器地址
     * @param autoReconnect 自动重连开关
     * @param deviceToken 设备token，用于服务器验证
     * @param deviceType 设备类型，用于区分硬件端和手机端
     */
    fun initialize(
        localId: String,
        serverUrl: String = "ws://192.168.2.1:8888",
        autoReconnect: Boolean = true,
        deviceToken: String? = null,
        deviceType: MessageSource? = null
    ) {
        // These fields are assigned before the isInitialized check, so a repeated call still
        // replaces id, URL, token, type and autoReconnect; only the WSConfig update and logging
        // are skipped.
        this.userId = localId
        // With no type passed, the value already held by WSConfig is used.
        this.deviceType = deviceType ?: WSConfig.deviceType
        this.serverUrl = serverUrl
        this.autoReconnect = autoReconnect
        this.deviceToken = deviceToken
        if (isInitialized) {
            LogUtils.w("SignalingService已经初始化")
            return
        }
        // Only a type passed in explicitly is written back to WSConfig.
        if (deviceType != null)
            WSConfig.setDeviceType(deviceType)

        isInitialized = true
        val deviceInfo = WSConfig.getDeviceInfo()

        LogUtils.d(
            "初始化信令服务: localId=$localId, type=${this.deviceType}, serverUrl=$serverUrl, hasToken=${deviceToken != null}"
        )
        LogUtils.d("设备信息: package=${deviceInfo.packageName}, version=${deviceInfo.version}, model=${deviceInfo.deviceModel}")

    }

    /**
     * 连接WebSocket
     */
    suspend fun connect(): Boolean = withContext(Dispatchers.IO) {
        // Any exception from building the request or opening the socket falls into the handlers
        // below, so callers get false rather than a throw.
        return@withContext try {
            // 检查当前状态，避免重复连接
            val currentState = _connectionState.value
            // Only CONNECTED short-circuits. A call made while CONNECTING or RECONNECTING goes on
            // and replaces the socket that is still opening.
            if (currentState == ConnectionState.CONNECTED) {
                LogUtils.d("WebSocket已连接，跳过连接操作")
                return@withContext true
            }

            // 更新状态为连接中
            _connectionState.emit(ConnectionState.CONNECTING)

            LogUtils.d("正在连接信令服务器: $serverUrl")

            // 关闭现有连接
            webSocket?.close(1000, "重新连接")
            // The new socket is stored right after creation, so callbacks from the closed one see
            // isReplaced() true and leave state alone.
            webSocket = null
            // 创建请求，准备设备类型协议头
            val requestBuilder = Request.Builder()
                .url(serverUrl)
                .addHeader("Connection", "Upgrade")
                .addHeader("Upgrade", "websocket")
                .addHeader("Sec-WebSocket-Version", "13")
                .addHeader("Sec-WebSocket-Key", generateWebSocketKey())

            // 设置连接信息的逻辑
            if (deviceType == MessageSource.MOBILE) {
                // 对于手机端，使用用户token认证
                requestBuilder.addHeader("token", deviceToken ?: "")
                // Only the first 10 characters of the token reach the log.
                LogUtils.d("手机端连接，使用token: ${deviceToken?.take(10)}...")
            } else {
                // 对于硬件端，使用deviceId作为token
                requestBuilder.addHeader("token", userId ?: "")
                // Any type other than MOBILE sends userId as its token.
                LogUtils.d("硬件端连接，使用deviceId作为token: $userId")
            }

            // 添加设备类型信息
            requestBuilder.addHeader("type", deviceType!!.name)


            val request = requestBuilder.build()
            // 创建WebSocket连接
            LogUtils.d("WebSocket请求头: ${request.headers.names()}")
            // Completed with true by this socket's onOpen or with false by its onFailure; later
            // completions do nothing.
            val connectionResult = CompletableDeferred<Boolean>()

            val newWebSocket = okHttpClient.newWebSocket(
                request,
                createWebSocketListener(connectionResult)
            )
            // Stored before waiting, so this socket's own callbacks never count as replaced.
            webSocket = newWebSocket

            // 等待连接结果，最多等待15秒
            val success = try {
                // Yields null when 15000 ms pass without a result, which is then handled like a
                // failure.
                withTimeoutOrNull(15000) {
                    connectionResult.await()
                }
            } catch (e: CancellationException) {
                // 等待被取消，关闭WebSocket并按连接失败处理
                LogUtils.w("连接操作被取消")
                newWebSocket.close(1000, "操作取消")
                null
            }

            // onOpen emits CONNECTED before completing the deferred, so returning true here means
            // the state already reads CONNECTED.
            if (success == true) {
                return@withContext true
            } else {
                LogUtils.w("连接超时或失败")
                // Covers an explicit false from onFailure and a null from the timeout or from the
                // cancellation above.
                _connectionState.emit(ConnectionState.ERROR)
                false
            }

        } catch (e: CancellationException) {
            // Cancellation of the calling coroutine closes the current socket and reports
            // DISCONNECTED instead of ERROR.
            LogUtils.w("连接协程被取消: ${e.message}")
            webSocket?.close(1000, "协程取消")
            _connectionState.emit(ConnectionState.DISCONNECTED)
            false
        } catch (e: Exception) {
            // For example, a malformed URL makes Request.Builder.url throw, and the state ends as
            // ERROR.
            LogUtils.e(e, "连接信令服务器失败: ${e.message}")
            _connectionState.emit(ConnectionState.ERROR)
            false
        }
    }


    /**
     * 创建WebSocket监听器
     */
    private fun createWebSocketListener(connectionResult: CompletableDeferred<Boolean>? = null): WebSocketListener {
        // A fresh listener is made for each connect() and holds that call's deferred; reconnects
        // reach it through connect() as well.
        return object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                LogUtils.d("WebSocket连接已建立")
                scope.launch {
                    _connectionState.emit(ConnectionState.CONNECTED)
                    // A successful open resets back-off, so the next drop starts again at 1 s.
                    reconnectAttempts = 0
                    isReconnecting = false

                    // 通知连接成功
                    connectionResult?.complete(true)

                    // 只有手机端客户端才需要发送心跳消息，硬件端使用OkHttp库的ping机制
                    if (deviceType == MessageSource.MOBILE) {
                        startHeartbeat()
                    }
                }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                scope.launch {
                    try {
                        LogUtils.d("收到消息: $text")

                        // Each text frame is parsed in its own coroutine, and a parse failure is
                        // logged and the frame dropped.
                        val message = gson.fromJson(text, WSMessage::class.java)

                        // 处理踢出消息
                        if (message.type == "KICK_OUT") {
                            // A KICK_OUT turns off reconnects and starts an asynchronous
                            // disconnect, then is still emitted so subscribers see it.
                            LogUtils.w("收到踢出消息，账号在其他地方登录")
                            autoReconnect = false
                            disconnect()
                        }

                        _messageFlow.emit(message)
                    } catch (e: Exception) {
                        LogUtils.e(e, "解析消息失败: $text")
                    }
                }
            }

            /**
             * Closing with 1000 here answers the server's close handshake.
             */
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                LogUtils.d("WebSocket正在关闭: $code - $reason")
                // Answer the server's close so that onClosed follows with the server's code.
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                LogUtils.d("WebSocket已关闭: $code - $reason")
                // A socket that connect() has already replaced no longer speaks for the state.
                if (isReplaced(webSocket)) return
                scope.launch {
                    _connectionState.emit(ConnectionState.DISCONNECTED)
                    stopHeartbeat()

                    // 只有非正常关闭才尝试重连
                    if (code != 1000 && autoReconnect && !isReconnecting) {
                        scheduleReconnect()
                    }
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // 根据不同的失败原因提供更详细的日志
                val responseCode = response?.code ?: -1
                val responseMessage = response?.message ?: "Unknown"
                val responseBody = response?.let {
                    try {
                        // string() reads the whole body; only the first 200 characters are kept
                        // for the log.
                        it.body?.string()?.take(200) // 只取前200字符避免日志过长
                    } catch (e: Exception) {
                        "无法读取响应体"
                    }
                }

                LogUtils.e("WebSocket连接失败 - 响应码: $responseCode, 消息: $responseMessage")
                LogUtils.e("响应体: $responseBody")

                // 通知连接失败
                connectionResult?.complete(false)
                // As in onClosed, a replaced socket's failure leaves the current connection alone.
                if (isReplaced(webSocket)) return

                // 特殊处理HTTP 200错误
                if (responseCode == 200) {
                    LogUtils.e("服务器返回HTTP 200而不是101，可能的原因：")
                    LogUtils.e("1. 连接的不是WebSocket端点")
                    LogUtils.e("2. 服务器不支持WebSocket升级")
                    LogUtils.e("3. 请求头设置不正确")
                    LogUtils.e("4. 服务器配置问题")
                }

                scope.launch {
                    _connectionState.emit(ConnectionState.ERROR)
                    stopHeartbeat()

                    // 检查是否是认证错误
                    if (response?.code == 401 || response?.code == 403) {
                        LogUtils.w("认证失败，停止自动重连")
                        autoReconnect = false
                        _messageFlow.emit(
                            WSMessage<Any?>(
                                "ERROR",
                                "",
                                "",
                                "认证失败"
                            )
                        )
                    } else if (responseCode == 200) {
                        // HTTP 200错误，30秒后再重试
                        LogUtils.w("HTTP 200错误，可能是端点配置问题")
                        if (autoReconnect && !isReconnecting) {
                            // A fixed 30000 ms delay in place of the back-off.
                            scheduleReconnect(30000) // 30秒后重试
                        }
                    } else if (autoReconnect && !isReconnecting) {
                        // 其他错误也尝试重连
                        scheduleReconnect()
                    }
                }
            }
        }
    }


    /** Whether connect() has put another socket in [socket]'s place; none stored yet is no replacement. */
    private fun isReplaced(socket: WebSocket) = webSocket.let { it != null && it !== socket }

    /**
     * 开始心跳
     */
    internal fun startHeartbeat() {
        // Cancelling the previous job keeps at most one heartbeat loop running.
        heartbeatJob?.cancel()
        heartbeatJob = scope.launch {
            // The first heartbeat goes out at once. The loop ends when the state is not CONNECTED
            // at the next check, after each 30 s wait.
            while (isActive && _connectionState.value == ConnectionState.CONNECTED) {
                try {
                    val heartbeatMsg = WsMessageBuilder.createHeartbeat(userId ?: "")
                    // A failed send returns false rather than throwing, so it does not end the
                    // loop; cancellation during the delay lands in the catch below and ends it.
                    sendMessageInternal(heartbeatMsg)
                    // 每30秒发送一次心跳
                    delay(30000)
                } catch (e: Exception) {
                    LogUtils.e(e, "发送心跳失败")
                    break
                }
            }
        }
    }

    /**
     * 停止心跳
     */
    internal fun stopHeartbeat() {
        heartbeatJob?.cancel()
        heartbeatJob = null
    }

    /**
     * 安排重连
     * @param delayMs 重连延迟，-1表示使用指数退避
     */
    internal fun scheduleReconnect(delayMs: Long = -1) {
        // Checked here and again under the lock, because the flag can change while the launched
        // coroutine waits for the lock.
        if (!autoReconnect) {
            LogUtils.d("自动重连已禁用")
            return
        }

        // 使用协程锁确保同时只有一个重连任务
        scope.launch {
            reconnectLock.withLock {
                // 检查是否已经在重连，避免重复调度
                if (!autoReconnect || isReconnecting) {
                    LogUtils.d("重连条件不满足或正在重连中，跳过本次重连请求")
                    return@withLock
                }

                // 在锁内执行重连
                try {
                    performReconnect(delayMs)
                } catch (e: Exception) {
                    LogUtils.e(e, "重连调度失败")
                    isReconnecting = false
                }
            }
        }
    }

    /**
     * 执行重连逻辑（内部方法）
     */
    private suspend fun performReconnect(customDelayMs: Long = -1) {
        // 现在已经持有锁，直接设置状态并检查条件
        if (!autoReconnect || _connectionState.value == ConnectionState.CONNECTED) {
            LogUtils.d("重连条件不满足，取消重连")
            return
        }

        try {
            // 取消之前的重连任务
            reconnectJob?.cancel()
            // This coroutine is the reconnect that disconnect() and setAutoReconnect(false) cancel.
            reconnectJob = coroutineContext[Job]
            isReconnecting = true
            _connectionState.emit(ConnectionState.RECONNECTING)

            // Any value above 0 is used as is; -1 or 0 selects back-off.
            val delayMs = if (customDelayMs > 0) {
                customDelayMs
            } else {
                // 指数退避算法，位移超出Int范围时直接取最大延迟
                val exponentialDelay = if (reconnectAttempts < 31) {
                    (1 shl reconnectAttempts) * 1000L
                } else {
                    maxReconnectDelay
                }
                exponentialDelay.coerceAtMost(maxReconnectDelay)
            }

            LogUtils.d("${delayMs}ms后尝试第${reconnectAttempts + 1}次重连")
            try {
                delay(delayMs)

                // 重连前再次检查状态
                if (!autoReconnect || _connectionState.value == ConnectionState.CONNECTED) {
                    LogUtils.d("重连取消：条件已变更")
                    return
                }

                // Counted before the attempt, so the first retry logs as number 1.
                reconnectAttempts++
                val reconnectSuccess = connect()

                if (reconnectSuccess) {
                    LogUtils.d("重连成功，重置重连计数器")
                    reconnectAttempts = 0
                } else {
                    LogUtils.w("第${reconnectAttempts}次重连失败")
                    // 如果重连失败且未达到最大次数，继续重连
                    if (autoReconnect && reconnectAttempts < 50) { // 最大重连次数50
                        isReconnecting = false // 重置状态以允许下次重连
                        // The new request cannot get the lock until this run returns and releases
                        // it.
                        scheduleReconnect() // 继续调度下次重连
                    } else {
                        LogUtils.e("已达到最大重连次数或自动重连已禁用")
                        _connectionState.emit(ConnectionState.ERROR)
                    }
                }
            } catch (e: CancellationException) {
                LogUtils.d("重连任务被取消")
                throw e
            } catch (e: Exception) {
                LogUtils.e(e, "重连过程中发生异常")
                if (autoReconnect && reconnectAttempts < 50) {
                    isReconnecting = false // 重置状态以允许下次重连
                    scheduleReconnect()
                }
            }
        } catch (e: Exception) {
            LogUtils.e(e, "重连调度失败")
        } finally {
            // 确保重连状态被重置
           isReconnecting = false
        }
    }

    /**
     * 断开连接（异步方式）
     */
    fun disconnect() {
        // 使用协程在IO调度器上异步执行断开操作，避免阻塞主线程
        scope.launch {
            try {
                LogUtils.d("开始断开WebSocket连接")

                // 停止所有后台任务
                autoReconnect = false
                stopHeartbeat()
                reconnectJob?.cancel()
                // A reconnect waiting in its delay is cancelled just above and frees the lock at
                // once. One already connecting holds it until that attempt ends, and then stops
                // because autoReconnect is false.
                reconnectLock.withLock {
                    isReconnecting = false
                    reconnectAttempts = 0
                }

                // 安全关闭WebSocket连接
                val ws = webSocket
                if (ws != null) {
                    try {
                        ws.close(1000, "主动断开")
                    } catch (e: Exception) {
                        LogUtils.e(e, "关闭WebSocket时发生异常")
                        // 即使关闭异常也要清空引用
                        webSocket = null
                    }
                }

                // 更新连接状态为断开
                _connectionState.emit(ConnectionState.DISCONNECTED)
                LogUtils.d("WebSocket连接已断开")

            } catch (e: CancellationException) {
                LogUtils.w("断开连接操作被取消")
                // 确保状态正确设置
                webSocket = null
                _connectionState.value = ConnectionState.DISCONNECTED
            } catch (e: Exception) {
                LogUtils.e(e, "断开连接失败")
                // 确保状态正确设置
                webSocket = null
                _connectionState.value = ConnectionState.DISCONNECTED
            }
        }
    }

    /**
     * 内部发送消息方法（用于心跳等系统消息）
     */
    private fun sendMessageInternal(message: WSMessage<*>): Boolean {
        try {
            val currentState = _connectionState.value
            // Only CONNECTED allows a send; CONNECTING or RECONNECTING returns false.
            if (currentState == ConnectionState.CONNECTED) {
                val json = gson.toJson(message)
                LogUtils.d("发送消息: ${message.type}")
                // OkHttp's send only enqueues the frame and returns false when the socket will not
                // take it, so true does not mean the server received it. A null socket also yields
                // false.
                val success = webSocket?.send(json) ?: false
                if (!success) {
                    LogUtils.e("WebSocket发送失败: ${message.type}")
                }
                return success
            } else {
                LogUtils.w("WebSocket未连接，无法发送消息: ${message.type}")
            }
        } catch (e: Exception) {
            LogUtils.e(e, "发送消息失败: ${message.type}")
        }
        return false
    }

    /**
     * 发送消息
     */
    fun sendMessage(message: WSMessage<*>): Boolean {
        // sendMessageInternal catches its own exceptions. True means the socket took the message;
        // false that it was not connected or the send failed.
        return try {
            sendMessageInternal(message)
        } catch (e: Exception) {
            LogUtils.e(e, "发送消息失败")
            false
        }
    }

    /**
     * 发送SDP Offer
     */
    suspend fun sendSdpOffer(toUserId: String, sdp: String): Boolean {
        // Before initialize, userId is null and nothing is sent.
        val currentUserId = userId ?: return false
        return sendMessage(
            WsMessageBuilder.createRTCOffer(currentUserId, toUserId, sdp)
        )
    }

    /**
     * 发送SDP Answer
     */
    suspend fun sendSdpAnswer(toUserId: String, sdp: String): Boolean {
        val currentUserId = userId ?: return false
        return sendMessage(
            WsMessageBuilder.createRTCAnswer(currentUserId, toUserId, sdp)
        )
    }

    /**
     * 发送ICE候选
     */
    suspend fun sendIceCandidate(
        toUserId: String,
        id: String,
        label: Int,
        candidate: String
    ): Boolean {
        val currentUserId = userId ?: return false
        // Note the order: the builder takes candidate before id and label, not in this method's
        // parameter order.
        return sendMessage(
            WsMessageBuilder.createRTCIceCandidate(
                currentUserId,
                toUserId,
                candidate,
                id,
                label
            )
        )
    }

    /**
     * 开始监控
     */
    suspend fun startMonitoring(targetUserId: String): Boolean {
        val currentUserId = userId ?: return false
        // The third argument is always empty here.
        return sendMessage(
            WsMessageBuilder.createMonitorStart(currentUserId, targetUserId, "")
        )
    }


    /**
     * 停止监控
     */
    fun stopMonitoring(targetUserId: String): Boolean {
        val currentUserId = userId ?: return false
        return sendMessage(
            WsMessageBuilder.createMonitorStop(currentUserId, targetUserId, "")
        )
    }

    /**
     * 启用/禁用自动重连
     */
    fun setAutoReconnect(enable: Boolean) {
        // Disabling this does not close the current socket. It stops future reconnects and cancels
        // one waiting in its back-off.
        autoReconnect = enable
        if (!enable) {
            reconnectJob?.cancel()
        }
    }

    /**
     * 更新设备token
     */
    fun updateDeviceToken(token: String) {
        // Takes effect at the next connect(); the open socket keeps the header it was opened with.
        deviceToken = token
        LogUtils.d("设备token已更新: ${token.take(8)}...")
    }

    /**
     * 清除设备token
     */
    fun clearDeviceToken() {
        deviceToken = null
        LogUtils.d("设备token已清除")
    }

    /**
     * 清理资源
     */
    fun cleanup() {
        // Order matters: flags first, then a synchronous teardown, then cancelling the scope,
        // which drops pending launches, and finally releasing the singleton.
        isInitialized = false
        autoReconnect = false
        forceDisconnect()
        scope.cancel()

        // After this, callers must read instance again; this object's scope can no longer launch
        // anything.
        synchronized(WSManager::class.java) {
            cachedInstance = null
        }
    }

    /**
     * 主动重置重连计数器
     */
    fun resetReconnectAttempts() {
        // Waits for any reconnect run holding the lock, so it takes effect only after that run has
        // finished.
        scope.launch {
            reconnectLock.withLock {
                reconnectAttempts = 0
                LogUtils.d("重连计数器已重置")
            }
        }
    }

    /**
     * 强制断开连接
     */
    fun forceDisconnect() {
        // Runs on the calling thread and takes no lock. Clearing webSocket to null does not stop
        // this socket's later onClosed, since isReplaced() is false when nothing is stored; with
        // code 1000 that onClosed only emits DISCONNECTED.
        try {
            LogUtils.w("强制断开WebSocket连接")

            // 停止所有后台任务
            autoReconnect = false
            heartbeatJob?.cancel()
            reconnectJob?.cancel()

            // 关闭WebSocket连接
            webSocket?.close(1000, "强制断开")

            // 清空引用
            webSocket = null

            // 更新连接状态
            _connectionState.value = ConnectionState.DISCONNECTED

            // 重置重连状态
            isReconnecting = false
            reconnectAttempts = 0
        } catch (e: Exception) {
            LogUtils.e(e, "强制断开连接时发生异常")
        }
    }


    /**
     * 判断是否已连接
     * @return Boolean 连接状态
     */
    fun isConnected(): Boolean {
        // Reads the same StateFlow that sendMessageInternal checks.
        return connectionState.value == ConnectionState.CONNECTED
    }

    /**
     * 获取当前用户ID
     * @return String? 用户ID，如果未设置则返回null
     */
    fun getUserId(): String? {
        return userId
    }

    /**
     * 获取设备类型
     * @return MessageSource? 设备类型
     */
    fun getDeviceType(): MessageSource? {
        return deviceType
    }


    /**
     * 生成WebSocket密钥
     */
    private fun generateWebSocketKey(): String {
        // 16 random bytes encode to 24 Base64 characters; NO_WRAP keeps a line break out of the
        // header value.
        val keyBytes = ByteArray(16)
        SecureRandom().nextBytes(keyBytes)
        return Base64.encodeToString(keyBytes, Base64.NO_WRAP)
    }
}
