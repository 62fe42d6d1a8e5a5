-- 占用出库项目的出库（锁定）流水号按部省同步的读取方命名为 f_cksid（issue 16）
alter table tb_zbph_zgck_xmxx rename column f_cklsh to f_cksid;
update tb_model_fields set f_id = 'mf-tb_zbph_zgck_xmxx-f_cksid', f_field_name = 'f_cksid'
 where f_id = 'mf-tb_zbph_zgck_xmxx-f_cklsh';
