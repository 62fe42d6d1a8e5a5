-- 补充耕地项目类型 (projectType-bcgd): the values are the 验收 project types, the codes of EnumLshType
-- BCGDYS_Z/G/J/K/Q that the projects store in f_type; the ledger sync sends their names as xmlx.
DELETE FROM tb_sys_dict_value WHERE f_dictid = 'd-projectType-bcgd';
INSERT INTO tb_sys_dict_value (f_id, f_dictid, f_itemtext, f_itemvalue, f_level, f_sort) VALUES
 ('dv-bcgd-Z', 'd-projectType-bcgd', '自然资源部整治项目',   'Z', 1, 1),
 ('dv-bcgd-G', 'd-projectType-bcgd', '农业农村部高标准项目', 'G', 1, 2),
 ('dv-bcgd-J', 'd-projectType-bcgd', '增减挂结余指标',       'J', 1, 3),
 ('dv-bcgd-K', 'd-projectType-bcgd', '工矿废弃地复垦项目',   'K', 1, 4),
 ('dv-bcgd-Q', 'd-projectType-bcgd', '其他类型项目',         'Q', 1, 5);
