package com.moengage.core.internal.model

import com.moengage.core.internal.executor.TaskHandler
import com.moengage.core.internal.logger.Logger

/**
 * One SDK instance with its own logger and background task handler.
 */
public class SdkInstance(public val instanceMeta: InstanceMeta) {
    public val logger: Logger = Logger()
    public val taskHandler: TaskHandler = TaskHandler()
}
