/*
 * Picks a Chinese greeting from the current hour on the device calendar. Hours 3–7, 8–10, 11–12
 * and 13–17 give the morning, forenoon, noon and afternoon greetings, and every other hour keeps
 * the evening default.
 */
package com.tormeren.lajibranch.helper

import java.util.Calendar

object GreetingProvider {
    fun getGreeting(): String {
        var result = "晚上好"
        val h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        if (3 <= h && h <= 7)
            result = "早上好"
        else
            if (8 <= h && h <= 10)
                result = "上午好"
            else
                if (11 <= h && h <= 12)
                    result = "中午好"
                else
                    if (13 <= h && h <= 17)
                        result = "下午好"
                    else
                        if (18 <= h && h <= 24 || 0 <= h && h <= 2)
                            result = "晚上好"
        return result
    }
}
