package com.wellebex.hybrid.update;

/**
 * 更新检查服务（GMUActivity中仅作字段类型）
 */
public class UpdateAndCheckService {
}
