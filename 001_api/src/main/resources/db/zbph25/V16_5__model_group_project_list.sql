-- 列表视图（findFields.json 默认分组 project-list）的字段：各业务表的全部字段，按字段排序
insert into tb_model_group (f_id, f_table_name, f_group_code, f_field_name, f_sort)
select 'project-list-' || f.f_id, f.f_table_name, 'project-list', f.f_field_name, f.f_sort
from tb_model_fields f where f.f_table_name in (select f_table_name from tb_model_objectinfo)
on conflict do nothing;
