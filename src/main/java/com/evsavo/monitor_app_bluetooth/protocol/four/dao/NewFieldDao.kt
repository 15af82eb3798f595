/*
 * Finds field-key rows in new_field_table by a remark pattern or an exact file_id.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.dao

import androidx.room.Dao
import androidx.room.Query
import com.evsavo.monitor_app_bluetooth.protocol.four.bean.NewFieldBean

/**
 * The remark argument is the whole LIKE pattern, so callers must add % wildcards themselves.
 */
@Dao
interface NewFieldDao {
    //根据别名获取键列表
    @Query("SELECT * FROM new_field_table WHERE remark LIKE :remark")
    fun getKeyListByRemark(remark: String):List<NewFieldBean>

    //根据文件id获取key列表
    @Query("SELECT * FROM new_field_table WHERE file_id =:fileId")
    fun getKeyListByFileId(fileId: Int): List<NewFieldBean>
}
