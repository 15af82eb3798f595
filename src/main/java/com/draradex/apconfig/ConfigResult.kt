package com.draradex.apconfig

/**
 * 配网结果
 *
 * @property status （bool）配网是否成功。true - 成功，false - 失败。
 * @property code （int）错误代码。
 * @property content （String）结果详情。
 */
data class ConfigResult(val status: Boolean, val code: Int, val content: String?) {
    /**
     * Prints the fields in declaration order, for example "status: false, code: 1, content: null".
     */
    override fun toString(): String {
        return "status: $status, code: $code, content: $content"
    }
}
