package cn.sellavia.app.android.entity;

/**
 * Data of the two SMS verification-code endpoints (login and cell phone binding). Callers read
 * only the response Code, so it holds no fields.
 */
public class MdlGetCheckCodeResponse {
}
